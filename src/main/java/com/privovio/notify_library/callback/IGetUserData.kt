/*
 * Supplies the user's auth token, guid, app id and server URL whenever a request is built.
 */
package com.privovio.notify_library.callback

interface IGetUserData {

    fun getAuthToken(): String

    fun getGuid(): String

    fun getAppId(): Int

    fun getServerUrl(): String
}
