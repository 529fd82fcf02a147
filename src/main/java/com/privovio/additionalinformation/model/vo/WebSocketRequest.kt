package com.privovio.additionalinformation.model.vo

import com.google.gson.annotations.SerializedName

/**
 * WebSocket 請求結構
 *
 * @param action String
 * @param dataType String
 * @param providerType String
 * @param columnNames List<String>
 * @constructor
 */
data class WebSocketRequest(
    @SerializedName("action")
    val action: String,
    @SerializedName("dataType")
    val dataType: String,
    @SerializedName("ProviderType")
    val providerType: String,
    @SerializedName("ColumnNames")
    val columnNames: List<String> = emptyList(),
    @SerializedName("KeyNamePath")
    val keyNamePath: List<String> = emptyList(),
    @SerializedName("Value")
    val value: String = ""
)
