/*
 * Gson mapping of a string table: a Columns list of strings, and Rows with each row a list of
 * strings.
 */
package com.privovio.cunstomgroup.model.datasource.remotesource.variable.websocket

import com.google.gson.annotations.SerializedName

class CmPortalData(
        @SerializedName("Columns")
        val columns: List<String>,
        @SerializedName("Rows")
        val rows: List<List<String>>
) {
}
