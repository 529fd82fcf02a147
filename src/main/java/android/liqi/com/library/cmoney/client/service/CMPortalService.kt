/*
 * Exposes a process-wide service that sends portal API requests and returns their parsed results
 * as RxJava streams. Each call builds a request object from its arguments, posts it through the
 * shared Client and shares the resulting Observable. The service is reached through instance, and
 * SharedManager can drop it via clear(), after which the next access builds and registers a fresh
 * one.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetEnergyNameRequest
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetHistoryRequest
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetLastInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetReceiverSignalRequest
import android.liqi.com.library.cmoney.client.service.requests.cmportal.GetSignalsRequest
import android.liqi.com.library.manager.SharedManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result

import io.reactivex.Observable

import java.util.ArrayList

class CMPortalService : SharedManager.SharedProtocol{
    companion object{
        // Created on first access and registered with SharedManager so clear() can reset it.
        private var privateInstance: CMPortalService? = null
            get() {
                if(field == null){
                    field = CMPortalService()
                    SharedManager.instance.sharedInstances.add(field!!)
                }
                return field!!
            }

        /**
         * The !! cannot fail here, because reading privateInstance runs its getter, which creates
         * the service when the field is null.
         */
        val instance: CMPortalService
            get() = privateInstance!!
    }

    /**
     * Lazy, so Client.instance is first read on the first request rather than when the service is
     * constructed.
     */
    private val client by lazy { Client.instance }
    /**
     * Nulling the field is enough to reset the singleton: the next read of instance creates and
     * registers a new CMPortalService.
     */
    override fun clear() {
        privateInstance = null
    }

    /**
     * share() lets subscribers that overlap reuse one post; once all of them unsubscribe, a later
     * subscription sends the request again.
     */
    fun getHistory(type: CMPortalObject.ApiUseType,
                   guid: String? = null,
                   authToken: String? = null,
                   host: String? = null): Observable<Result<ApiResult<ArrayList<CMPortalObject>>, FuelError>> =
            client.post(GetHistoryRequest(type, guid, authToken,host)).share()

    fun getLastInfo(type: CMPortalObject.ApiUseType,
                    guid: String? = null,
                    authToken: String? = null,
                    host: String? = null): Observable<Result<ApiResult<CMPortalObject>, FuelError>> =
            client.post(GetLastInfoRequest(type, guid, authToken,host)).share()


    fun getEnergyName(guid: String? = null,
                      authToken: String? = null,
                      host: String? = null): Observable<Result<ApiResult<CMPortalObject.EnergyName>, FuelError>> =
            client.post(GetEnergyNameRequest(guid, authToken,host)).share()

    /**
     * Unlike the other calls, the payload is left as rows of raw strings rather than mapped into a
     * CMPortalObject type.
     */
    fun getReceiverSignal(guid: String? = null,
                          authToken: String? = null,
                          host: String? = null): Observable<Result<ApiResult<ArrayList<Array<String>>>, FuelError>> =
            client.post(GetReceiverSignalRequest(guid, authToken,host)).share()

    fun getSignals(guid: String? = null,
                   authToken: String? = null,
                   host: String? = null): Observable<Result<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>, FuelError>> =
            client.post(GetSignalsRequest(guid, authToken,host)).share()
}
