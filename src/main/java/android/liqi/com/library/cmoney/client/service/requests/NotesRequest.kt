/*
 * Holds the endpoint path, action name and app ID for notes requests; the app ID is read from the
 * shared client manager when the companion object first loads.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class NotesRequest {

    companion object {
        val appId = APIClientManager.sharedManager.appID

    }

    interface DataInterface<T : Any> : IISRequest.DataInterface<T>

    enum class Path(val value: String) {
        CHIP_K_API(value = "/notes/ashx/chipkapi.ashx")
    }

    enum class Action(val value: String) {
        GET_NOTES_BY_TAGS(value = "GetNotesByTags")
    }

}
