/*
 * Delegates both directions straight to the injected Gson instance.
 */
package com.privovio.additionalinformation.model.json

import com.google.gson.Gson

/**
 * [JsonParser] over the manager's [Gson].
 */
class GsonParser(private val gson: Gson) : JsonParser {

    /**
     * Gson returns null for empty input.
     */
    override fun <T> fromJson(json: String, klass: Class<T>): T? = gson.fromJson(json, klass)

    override fun toJson(value: Any): String = gson.toJson(value)
}
