/*
 * Holds the shared pieces for requests to the cmportal pick-stock, additional-information and
 * monitor-condition endpoints: the app id, the endpoint paths, and a DataInterface that supplies
 * the base URL and form-encoded content type. Request classes implement DataInterface and provide
 * their own path, params and deserializer. The base path and header defaults are getters, so each
 * read goes back to APIClientManager.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.network.MultipartBody
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class AppRequest {

    companion object {
        /**
         * This is read once, when the companion object is first used. A later change to the
         * manager's appID is not seen here.
         */
        val appId: Int = APIClientManager.sharedManager.appID
    }

    enum class Path(val value: String) {
        GET_TARGET("/cmportal/api/pickstock/gettarget/"),
        GET_SIGNALS("/cmportal/api/pickstock/getsignals/"),
        GET_TRADITION_INFO("/cmportal/api/additionalinformation/getadditionalInfo/"),
        UPDATE_MONITOR_CONDITION("/cmportal/api/monitorcodition/addormodifycondition/"),
        ACTIVE_CONDITIONS("/cmportal/api/monitorcodition/activeorunactiveconditions/"),
        DELETE_CONDITIONS("/cmportal/api/monitorcodition/deleteconditions/"),
        GET_MONITOR_CONDITION("/cmportal/api/monitorcodition/getallconditionsbyauthproduct/"),
        GET_CONDITION_DETAIL("/cmportal/api/monitorcodition/getconditiondetail/"),
        GET_MONITOR_NOTIFICATIONS("/cmportal/api/monitorcodition/getnotifiedlist/"),
        DELETE_NOTIFICATIONS("/cmportal/api/monitorcodition/deletenotifiedlist/")
    }

    interface DataInterface<T : Any> : BasicClient.DataInterface<T> {
        /**
         * Declares the body as urlencoded form data for every implementer that does not override
         * this.
         */
        override val baseHeaders: Map<String, String> get() = mapOf("Content-Type" to "application/x-www-form-urlencoded")

        override val basePath: String get() = APIClientManager.sharedManager.baseUrl

        /**
         * No extra headers are added beyond baseHeaders.
         */
        override val headers: Map<String, String>? get() = null

        /**
         * Keeps BasicClient's default multipart body, and implementers may override it.
         */
        override fun multipartBody(): List<MultipartBody>? = super.multipartBody()
    }


}
