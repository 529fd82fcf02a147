package com.privovio.additionalinformation.model.json

/**
 * Reads and writes the JSON of the WebSocket messages.
 */
interface JsonParser {

    /**
     * Returns null when [json] is empty.
     */
    fun <T> fromJson(json: String, klass: Class<T>): T?

    fun toJson(value: Any): String
}
