/*
 * Gathers the note service's shared request settings. Path lists the endpoints, and DataInterface
 * supplies the defaults for base path, JSON headers and extra headers.
 */
package android.liqi.com.library.cmoney.client.service.noteservice.request

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class NoteRequest {
    enum class Path(val value: String) {
        GetNotesByTags("/Notes/GetNotesByTags")
    }

    interface DataInterface<T : Any>: BasicClient.DataInterface<T> {
        /**
         * This is a getter, so a changed baseUrl is seen by the next request.
         */
        override val basePath: String
            get() = "${APIClientManager.sharedManager.baseUrl}/NotesService"

        override val headers: Map<String, String>?
            get() = null

        override val baseHeaders: Map<String, String>?
            get() = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json"
            )
    }

    companion object {
        /**
         * This is read once, when the companion object is first initialized. Later changes to
         * appID are not picked up.
         */
        val appId = APIClientManager.sharedManager.appID
    }
}
