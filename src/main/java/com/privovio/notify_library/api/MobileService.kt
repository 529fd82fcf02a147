/*
 * Builds full addresses for three server handlers by appending fixed relative paths to a server
 * URL.
 */
package com.privovio.notify_library.api

interface MobileService {

    companion object {

        private val systemCheckUrl: String
            get() = "MobileService/ashx/SystemCheck.ashx"

        private val loginCheckUrl: String
            get() = "MobileService/ashx/LoginCheck/LoginCheck.ashx"

        private val mobilePushUrl: String
            get() = "MobileService/ashx/MobilePush.ashx"

        fun combineSystemUrlString(serverUrl: String): String {
            return serverUrl + systemCheckUrl
        }

        fun combineLoginCheckUrlString(serverUrl: String): String {
            return serverUrl + loginCheckUrl
        }

        fun combineMobilePushUrlString(serverUrl: String): String {
            return serverUrl + mobilePushUrl
        }

    }
}
