package android.liqi.com.library.cmoney.client.service.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Serializes dates as strings and reads them back from epoch millis,
 * falling back to the Date.toString() form.
 */
class DateTypeConverter : JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Writes Date.toString(), not epoch millis, so the output does not match what deserialize
     * reads first and only the fallback below can take it.
     */
    override fun serialize(src: Date, srcType: Type, context: JsonSerializationContext): JsonElement { return JsonPrimitive(src.toString()) }

    @Throws(JsonParseException::class)

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Date {

        // A numeric primitive becomes epoch millis; NumberFormatException from a non-numeric
        // string is an IllegalArgumentException and lands in the catch.
        return try {
            Date(json.asLong)
        } catch (e: IllegalArgumentException) {
            // Reads non-numeric input in the Date.toString() form that serialize writes.
            try {
                SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(json.asString)
            } catch (pe: ParseException) {
                throw JsonParseException(pe)
            }
        }

    }
}
