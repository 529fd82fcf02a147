/*
 * Wraps two sponsor-video requests. Each method builds a request object from its arguments, passes
 * it to the shared Client's post, and returns the Observable of Result that post gives back. The
 * singleton is created on first access and registered with SharedManager.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.Living
import android.liqi.com.library.cmoney.client.model.Media
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.GetLiveRoomsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetPlayListRequest
import android.liqi.com.library.manager.SharedManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable

/**
 * Reason: 贊助會員影音服務
 */

class MediaService private constructor() : SharedManager.SharedProtocol {
    companion object {
        private var private_instance: MediaService? = null
        val instance: MediaService
            get() {
                if (private_instance == null) {
                    private_instance = MediaService()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                }
                return  private_instance!!
            }
    }

    /**
     * Client.instance is fetched on the first use of client, not when the service is built.
     */
    private val client: Client by lazy { Client.instance }

    fun getLivIngRooms(guid: String): Observable<Result<ArrayList<Living.Room>, FuelError>> {
        val request = GetLiveRoomsRequest(guid)

        return client.post(request)
    }

    fun getPlayList(guid: String, authToken: String, baseId: Int, fetchSize: Int): Observable<Result<ArrayList<Media.Video>, FuelError>> {
        val request = GetPlayListRequest(guid, authToken, baseId, fetchSize)
        return client.post(request)
    }

    override fun clear() {
        // Only the reference is dropped, so the next instance access builds a fresh service and
        // registers it with SharedManager again.
        private_instance = null
    }
}
