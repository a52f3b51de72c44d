/*
 * Lets Room store DetectedActivity values, single or in lists, as JSON text and read them back
 * through one shared Gson instance. Each writer has a matching reader, so a column written by
 * activityToJson is read by jsonToActivity, and the list pair is matched the same way.
 */
package io.vallelin.persistence.db.converters

import androidx.room.TypeConverter

import com.google.android.gms.location.DetectedActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DetectedActivityConverter {

    companion object {

        /**
         * Used by all four converters; as an internal var, code in this module can replace it.
         */
        internal var gson = Gson()

        @TypeConverter @JvmStatic
        fun activityToJson(activity: DetectedActivity): String {
            return gson.toJson(activity)
        }

        @TypeConverter @JvmStatic
        fun activityListToJson(list: List<DetectedActivity>): String {
            // The TypeToken hands Gson the full generic list type, so each element is written as a
            // DetectedActivity.
            return gson.toJson(list, object :
                TypeToken<List<DetectedActivity?>?>() {}.type)
        }

        @TypeConverter @JvmStatic
        fun jsonToActivity(json: String): DetectedActivity {
            return gson.fromJson<Any>(json, object : TypeToken<DetectedActivity?>() {}.type) as DetectedActivity
        }

        @TypeConverter @JvmStatic
        fun jsonToActivityList(json: String): List<DetectedActivity> {
            return gson.fromJson<Any>(json, object : TypeToken<List<DetectedActivity>>() {}.type)
                        as List<DetectedActivity>
        }
    }
}
