/*
 * Holds one remote configuration: an app status plus server, push and WebSocket URLs, with a
 * matching VIP set of each.
 */
package com.privovio.remoteconfig_library.variable

data class AppConfig(
    val appStatus: Status,
    val statusAnnouncement: String,
    val serverUrl: String,
    val serverPushUrl: String,
    val realtimeWebSocketUrl: String,
    val vipServerUrl: String,
    val vipServerPushUrl: String,
    val vipRealtimeWebSocketUrl: String
) {
    enum class Status(val code: Int) {
        APP_IS_UNDER_REVIEW(2),
        APP_CAN_USE(1),
        APP_IS_IN_MAINTAIN(0),
        APP_NEED_UPDATE(-1),
        APP_SUGGEST_UPDATE(-2);

        companion object {
            @JvmStatic
            fun fromInt(code: Int) = values().firstOrNull { it.code == code }
        }
    }
}
