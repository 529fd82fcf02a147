/*
 * Keeps small settings in one private SharedPreferences file: the popular-stock record as Gson
 * JSON and the chosen source type as a string. Writes go through one generic setter that picks the
 * put method by runtime type. Reads use overloads chosen by the default value's type. Every write
 * uses apply, so it lands asynchronously.
 */
package com.privovio.cunstomgroup.model.shared

import android.content.Context
import android.content.SharedPreferences
import com.privovio.cunstomgroup.model.popularstock.PopularStockRecord
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class SharedPreferencesManager(context: Context,
                               private val gsonConverter: Gson){

    @Suppress("KDocMissingDocumentation")
    companion object{
        private const val sharedPreferencesKey = "customGroup_sharedPreferences"
    }
    /**
     * Uses the application context, so holding this manager does not keep an Activity alive.
     */
    private val sharedPreferencesInstance: SharedPreferences = context.applicationContext.getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE)

    private val popularStockJsonKey: String = "customGroup_popularStockJson"
    private val stockSourceTypeKey : String = "customGroup_stockSourceType"

    /**
     * 熱門股Json
     */
    var popularStockJson: PopularStockRecord?
        set(value) {
            // Gson writes null as the JSON text null, which reads back as null.
            setSharedPreferencesValue(popularStockJsonKey,gsonConverter.toJson(value))
        }
        get() {
        // A missing key reads as "{}", which Gson turns into a record with default fields rather
        // than null; only malformed JSON yields null here.
        return try {
            gsonConverter.fromJson(getSharedPreferencesValue(popularStockJsonKey,"{}"),PopularStockRecord::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    /**
     * Holds a StockSourceType name and reads as TW when unset; the setter accepts any string.
     */
    var stockSourceType : String
        get() = getSharedPreferencesValue(stockSourceTypeKey,StockSourceType.TW.name)
        set(value) {
            setSharedPreferencesValue(stockSourceTypeKey,value)
        }


    ///////////////////////
    // General Setter/Getter Function
    ///////////////////////
    private fun <Type> setSharedPreferencesValue(tag: String,para : Type) = when (para) {
        is Int -> {
            // Int, String, Long, Boolean and Float each map to their own put; any other type
            // reaches the empty else branch and nothing is stored.
            sharedPreferencesInstance.edit().putInt(tag, para).apply()
        }
        is String -> {
            sharedPreferencesInstance.edit().putString(tag, para).apply()
        }
        is Long -> {
            sharedPreferencesInstance.edit().putLong(tag, para).apply()
        }
        is Boolean -> {
            sharedPreferencesInstance.edit().putBoolean(tag, para).apply()
        }
        is Float -> {
            sharedPreferencesInstance.edit().putFloat(tag, para).apply()
        }
        else -> {
        }
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: Int) = sharedPreferencesInstance.getInt(tag, defaultValue)

    private fun getSharedPreferencesValue(tag: String, defaultValue: Long) = sharedPreferencesInstance.getLong(tag, defaultValue)

    private fun getSharedPreferencesValue(tag: String, defaultValue: Float) = sharedPreferencesInstance.getFloat(tag, defaultValue)

    private fun getSharedPreferencesValue(tag: String, defaultValue: Boolean) = sharedPreferencesInstance.getBoolean(tag, defaultValue)

    /**
     * getString's result is nullable in Kotlin, so the default is applied again to keep the result
     * non-null.
     */
    private fun getSharedPreferencesValue(tag: String, defaultValue: String) = sharedPreferencesInstance.getString(tag, defaultValue) ?: defaultValue

    private fun removeSharedPreferenceValue(tag: String) = sharedPreferencesInstance.edit().remove(tag).apply()

}
