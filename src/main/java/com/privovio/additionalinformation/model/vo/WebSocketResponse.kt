/*
 * Turns a Gson-deserialized websocket reply into subscribe or unsubscribe channel events. Gson
 * fills the fields from the capitalised JSON keys. The caller picks getSubscribe or getUnSubscribe
 * for the request it made and passes in the socket. Both converters use the same rules: IsSuccess
 * picks Success or Failed, and any missing field or missing IsSuccess yields null.
 */
package com.privovio.additionalinformation.model.vo

import com.google.gson.annotations.SerializedName
import okhttp3.WebSocket

/**
 * Every field is nullable because the JSON may omit any key, so each converter checks the fields
 * before it builds an event.
 */
data class WebSocketResponse(
    @SerializedName("ColumnNames")
    val columnNames: List<String>?,
    @SerializedName("DataType")
    val dataType: String?,
    @SerializedName("KeyNamePath")
    val keyNamePath: List<String>?,
    @SerializedName("ProviderType")
    val providerType: String?,
    @SerializedName("Value")
    val value: String?,
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) {

    /**
     * Builds Subscribe.Success when IsSuccess is true and Subscribe.Failed when it is false, in
     * both cases only if all five payload fields are present; otherwise it returns null.
     */
    fun getSubscribe(webSocket: WebSocket): ChannelEvent.Subscription.Subscribe? {
        return if (isSuccess == true) {
            // This null check lets the compiler smart-cast the vals to non-null for the
            // constructor below; for example, a reply with IsSuccess true but no Value key gives
            // null, not Success.
            if(dataType == null || providerType == null || columnNames == null || keyNamePath == null || value == null){
                null
            }else{
                ChannelEvent.Subscription.Subscribe.Success(
                    webSocket = webSocket,
                    dataType = dataType,
                    providerType = providerType,
                    columnNames = columnNames,
                    keyNamePath = keyNamePath,
                    value = value
                )
            }
        } else if(isSuccess == false){
            if(dataType == null || providerType == null || columnNames == null || keyNamePath == null || value == null){
                null
            } else{
                // The reply has no error field, so Failed is always built with a null error.
                ChannelEvent.Subscription.Subscribe.Failed(
                    webSocket = webSocket,
                    dataType = dataType,
                    providerType = providerType,
                    columnNames = columnNames,
                    keyNamePath = keyNamePath,
                    value = value,
                    error = null
                )
            }
        } else{
            // IsSuccess is absent or null, so there is no outcome to report and the reply is
            // dropped.
            null
        }
    }

    /**
     * Same branching as getSubscribe, but it builds Unsubscribe.Success or Unsubscribe.Failed; a
     * missing field or a missing IsSuccess gives null.
     */
    fun getUnSubscribe(webSocket: WebSocket): ChannelEvent.Subscription.Unsubscribe? {
        return if (isSuccess == true) {
            if(dataType == null || providerType == null || columnNames == null || keyNamePath == null || value == null){
                null
            }else{
                ChannelEvent.Subscription.Unsubscribe.Success(
                    webSocket = webSocket,
                    dataType = dataType,
                    providerType = providerType,
                    columnNames = columnNames,
                    keyNamePath = keyNamePath,
                    value = value
                )
            }
        } else if(isSuccess == false){
            if(dataType == null || providerType == null || columnNames == null || keyNamePath == null || value == null){
                null
            } else{
                ChannelEvent.Subscription.Unsubscribe.Failed(
                    webSocket = webSocket,
                    dataType = dataType,
                    providerType = providerType,
                    columnNames = columnNames,
                    keyNamePath = keyNamePath,
                    value = value,
                    error = null
                )
            }
        } else{
            null
        }
    }
}
