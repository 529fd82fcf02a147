/*
 * Websocket connection settings: the URL, returned as serverUrl, plus the subScribeList strings.
 */
package com.privovio.cunstomgroup.model.datasource.remotesource.param

data class WebsocketParam(val url: String,
                          val subScribeList: List<String>) : CustomGroupFetchParam {
    override val serverUrl: String
        get() = url
}
