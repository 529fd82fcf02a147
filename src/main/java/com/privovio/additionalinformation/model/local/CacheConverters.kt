/*
 * Room type converters: a row round-trips through a JSON array string, and a Calendar through
 * epoch milliseconds.
 */
package com.privovio.additionalinformation.model.local

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar

/**
 * Stores a raw row as its JSON array and a [Calendar] as its time in ms.
 */
class CacheConverters {

    private val gson = Gson()

    @TypeConverter
    fun fromRow(row: List<String>): String = gson.toJson(row)

    /**
     * The TypeToken keeps the List<String> element type, which Gson would otherwise lose to
     * erasure.
     */
    @TypeConverter
    fun toRow(json: String): List<String> =
        gson.fromJson(json, object : TypeToken<List<String>>() {}.type)

    @TypeConverter
    fun fromCalendar(calendar: Calendar): Long = calendar.timeInMillis

    @TypeConverter
    fun toCalendar(time: Long): Calendar = Calendar.getInstance().apply { timeInMillis = time }
}
