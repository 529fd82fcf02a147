/*
 * Holds one lazily created NoteService that is registered with SharedManager, and sends note
 * queries through the shared Client. getNotesByTags wraps its arguments in a GetNotesByTagsRequest
 * and returns the Observable that client.post gives back. clear() drops the stored instance, so
 * the next read of instance builds and registers a new one.
 */
package android.liqi.com.library.cmoney.client.service.noteservice

import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.noteservice.model.NoteBlog
import android.liqi.com.library.cmoney.client.service.noteservice.request.GetNotesByTagsRequest
import android.liqi.com.library.manager.SharedManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable

class NoteService: SharedManager.SharedProtocol {
    companion object {
        private var private_instance: NoteService? = null
        val instance: NoteService
            get() {
                // The return inside also exits the getter at once; the run branch is reached only
                // when no instance is stored.
                return private_instance?.also {
                    return it
                } ?: run {
                    private_instance = NoteService()
                    // Registered so SharedManager can reset it through clear()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                    return private_instance!!
                }
            }
    }

    /**
     * Client.instance is read on the first call to getNotesByTags, then kept for this object.
     */
    private val client by lazy {
        Client.instance
    }

    fun getNotesByTags(tags: List<Long>, baseNoteId: Long, fetchSize: Int, guid: String, authToken: String): Observable<Result<ArrayList<NoteBlog>, FuelError>> {
        val request = GetNotesByTagsRequest(tags, baseNoteId, fetchSize, guid, authToken)
        return client.post(request)
    }

    /**
     * Only the reference is reset here; this object stays usable by anyone still holding it.
     */
    override fun clear() {
        private_instance = null
    }
}
