/*
 * The states the use case's connection StateFlow moves through. Error carries the failure that
 * setup reported.
 */
package com.privovio.purchase.model.data

/**
 * 與商店連線的狀態
 */
sealed class ConnectionEvent {
    object Connected : ConnectionEvent()
    object Connecting : ConnectionEvent()
    object Disconnected : ConnectionEvent()
    object Disconnecting : ConnectionEvent()
    data class Error(val exception: Throwable) : ConnectionEvent()
}
