/*
 * Converts a dtno table into JSON text that Gson can bind to models.
 */
package com.privovio.backend2.base.extension

import com.privovio.backend2.base.model.response.dtno.DtnoData
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The rows as a JSON array of objects keyed by the column titles, e.g. [{"代號":"MSFT",...}], so
 * Gson can bind them to a model. A row shorter than the titles leaves the missing keys out.
 */
fun DtnoData.toJsonArrayString(): String {
    val titles = title.orEmpty()
    val array = JsonArray()
    data.orEmpty().filterNotNull().forEach { row ->
        val item = JsonObject()
        // Values past the last title are dropped, so titles [A,B] and row [1,2,3] give
        // {"A":"1","B":"2"}; with no titles, every row becomes {}.
        row.forEachIndexed { index, value ->
            titles.getOrNull(index)?.let { item.addProperty(it, value) }
        }
        array.add(item)
    }
    return array.toString()
}
