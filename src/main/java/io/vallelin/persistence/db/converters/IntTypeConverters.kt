/*
 * Converts between Room text columns and lists of Int as JSON via Gson, treating null and empty
 * alike on both sides.
 */
package io.vallelin.persistence.db.converters

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class IntTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter @JvmStatic
        fun listToString(list: List<Int>?): String {
            // A null list is stored as "[]", so it reads back as an empty list rather than null.
            return if (list == null || list.isEmpty()) {
                "[]"
            } else gson.toJson(list)
        }

        @TypeConverter @JvmStatic
        fun stringToList(s: String?): List<Int> {
            return if (s == null || s.isEmpty()) {
                emptyList()
            } else gson.fromJson<Any>(s, object : TypeToken<List<Int>?>() {}.type) as List<Int>
        }
    }

}
