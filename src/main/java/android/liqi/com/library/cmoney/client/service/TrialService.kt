/*
 * Wraps two trial calls for a key on the shared Client: one posts a request to use a trial and
 * yields a Boolean, the other reads the remaining count as an Int.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.TrialRemainTimesRequest
import android.liqi.com.library.cmoney.client.service.requests.UseTrialRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable

object TrialService {
    /**
     * Looked up on the first use of either call.
     */
    private val client: Client by lazy { Client.instance }

    fun useTrial(key: String): Observable<Result<Boolean, FuelError>> = client.post(UseTrialRequest(key))

    fun getRemainingTimes(key: String): Observable<Result<Int, FuelError>> = client.get(TrialRemainTimesRequest(key))
}
