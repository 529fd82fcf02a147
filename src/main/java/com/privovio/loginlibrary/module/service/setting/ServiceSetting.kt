/*
 * Keeps one shared set of request settings and turns them into request parameters. Callers take
 * the single object from the companion, chain its setters, then read getParam or postParam, which
 * use the values current at that moment, so guid and token must be set first.
 */
package com.privovio.loginlibrary.module.service.setting

import com.privovio.backend2.base.model.BackendHelper
import com.privovio.loginlibrary.module.variable.AppId

class ServiceSetting private constructor() {
    companion object{
        /**
         * Built on first access; Kotlin's lazy synchronizes this by default, so every caller gets
         * the same object.
         */
        val instance by lazy {
            ServiceSetting()
        }

        const val PLATFORM = 2

        /**
         * Renamed for the JVM because the instance property already produces a getInstance getter
         * there.
         */
        @JvmName("getSharedInstance")
        fun getInstance() = instance
    }

    /**
     * server url
     */
    var serverUrl = "https://api.example/"
        private set

    /**
     * cellphone url
     */
    var cellphoneUrl = "https://api.example/"

    /**
     * appId
     */
    var appId = AppId.Chipk.value
        private set

    /**
     * guid
     */
    var guid = ""
        private set

    /**
     * auth token
     */
    var authToken = ""
        private set

    /**
     * 設定 API server url
     *
     * @param url serverUrl
     */
    fun setServerUrl(url: String): ServiceSetting {
        instance.serverUrl = url
        // Setting the server URL also overwrites cellphoneUrl, so a different cellphone URL must
        // be assigned after this call.
        instance.cellphoneUrl = url
        BackendHelper.setDefaultDomainUrl(url)
        return instance
    }

    /**
     * 設定 app id
     *
     * @param appId appId, 預設 2
     */
    fun setAppId(appId: Int): ServiceSetting {
        instance.appId = appId
        return instance
    }

    /**
     * 設定 guid
     *
     * @param guid guid
     */
    fun setGuid(guid: String): ServiceSetting {
        instance.guid = guid
        return instance
    }

    /**
     * 設定 auth token
     *
     * @param authToken authToken
     */
    fun setAuthToken(authToken: String): ServiceSetting {
        instance.authToken = authToken
        return instance
    }


    /**
     * GET parameters
     */
    val getParam: String
        get() = "guid=$guid&authtoken=$authToken&appid=$appId"

    /**
     * POST parameters
     */
    val postParam: HashMap<String, String>
        get() {
            // A new map is built on each read, so a caller's changes to it never reach these
            // settings.
            val param = HashMap<String, String>()
            param["guid"] = guid
            param["authtoken"] = authToken
            param["appid"] = appId.toString()
            return param
        }
}
