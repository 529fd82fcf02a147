/*
 * Lists what a channel subscription needs: its data and provider type names, the column names and
 * the key path.
 */
package com.privovio.additionalinformation.model.remote

/**
 * A WebSocket channel of one data type; the generated `ISubscribeChannel_<Type>_Impl` classes
 * describe each.
 */
interface ISubscribeChannel {
    val dataType: String
    val providerType: String
    val columnNames: List<String>
    val keyNamePath: List<String>
}
