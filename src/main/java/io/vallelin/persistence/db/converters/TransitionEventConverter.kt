/*
 * Lets Room store ActivityTransitionEvent values, single or in lists, as JSON text and read them
 * back through one shared Gson instance. Each writer pairs with a reader, so text from eventToJson
 * goes back through jsonToEvent, and the list pair is matched the same way.
 */
package io.vallelin.persistence.db.converters

import androidx.room.TypeConverter

import com.google.android.gms.location.ActivityTransitionEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TransitionEventConverter {

    companion object {

        /**
         * Used by all four converters; as an internal var, code in this module can replace it.
         */
        internal var gson = Gson()

        @TypeConverter @JvmStatic
        fun eventToJson(event: ActivityTransitionEvent): String {
            return gson.toJson(event)
        }

        @TypeConverter @JvmStatic
        fun eventListToJson(list: List<ActivityTransitionEvent>): String {
            // The TypeToken passes the generic list type, so Gson knows each element is an
            // ActivityTransitionEvent.
            return gson.toJson(list, object : TypeToken<List<ActivityTransitionEvent>>() {}.type)
        }

        @TypeConverter @JvmStatic
        fun jsonToEvent(json: String): ActivityTransitionEvent {
            return gson.fromJson<Any>(json, object : TypeToken<ActivityTransitionEvent?>() {}.type) as ActivityTransitionEvent
        }

        @TypeConverter @JvmStatic
        fun jsonToEventList(json: String): List<ActivityTransitionEvent> {
            return gson.fromJson<Any>(json, object : TypeToken<List<ActivityTransitionEvent>>() {}.type)
                as List<ActivityTransitionEvent>
        }
    }
}
