/*
 * Keeps one shared poller that keeps fetching simple ticks for a list of symbol codes and
 * publishes each batch on subjectTicks as a map keyed by code. connect resets state, stores the
 * codes with status "0" each, and starts pollingData. Each reply sends the next request itself, so
 * polling is a chain of requests, not a timer. Each disconnect raises the session counter, so
 * replies from an older chain see a changed value and drop out. The instance registers with
 * SharedManager, whose clear call disconnects it and forgets it.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.api.SimpleTicksResult
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.manager.SharedManager
import android.util.Log
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.net.SocketTimeoutException

class SimpleTickService private constructor() : SharedManager.SharedProtocol
{
    companion object
    {
        // Creates the service on first access and adds it to SharedManager's list so a global
        // clear can reach it.
        val instance: SimpleTickService
            get()
            {
                if (privateInstance == null)
                {
                    privateInstance = SimpleTickService()
                    SharedManager.instance.sharedInstances.add(privateInstance!!)
                }

                return privateInstance!!
            }

        private var privateInstance: SimpleTickService? = null
    }

    /***對外 channel***/

    val subjectTicks = PublishSubject.create<HashMap<String, SimpleTicksResult.SimpleTick>>()!!

    val TAG = "SimpleTickService"

    internal var isConnecting = false
    internal var retry = 0

    // currentStatusCodes[i] holds the last status reported for currentSymbolCodes[i]; both lists
    // go out with every request, so they must stay the same length and order.
    internal var currentSymbolCodes = arrayListOf<String>()
    internal var currentStatusCodes = arrayListOf<String>()
    private val disposables = CompositeDisposable()
    // Raised by every disconnect; a poll remembers the value it started with and ignores its reply
    // once the value has changed.
    private var session = 0

    @Synchronized
    fun connect(codes: ArrayList<String>)
    {
        // Disconnecting first makes any running chain stale and clears the old codes before the
        // new ones are added.
        disconnect()
        currentSymbolCodes.addAll(codes)

        // With no codes, nothing polls and isConnecting stays false from the disconnect above.
        if (codes.isEmpty()) return

        currentStatusCodes.clear()

        // Every symbol starts at status "0"; codes [A, B] give statuses ["0", "0"].
        for (c in codes)
        {
            currentStatusCodes.add("0")
        }

        pollingData()
    }

    @Synchronized
    fun disconnect()
    {
        isConnecting = false
        retry = 0
        session += 1
        disposables.clear()
        currentSymbolCodes.clear()
    }

    internal fun pollingData()
    {
        isConnecting = true
        val current = session

        MobileService.getInstance().getSimpleTicks(currentSymbolCodes, currentStatusCodes)
                .observeOn(Schedulers.computation())
                .subscribe { result ->
                  synchronized(this) {
                    // Drops replies from a chain started before the latest connect or disconnect.
                    if (current != session) return@subscribe

                    result
                            .success {

                                retry = 0

                                // A non-zero responseCode publishes nothing, but the market check
                                // below still decides whether to poll again.
                                if (it.responseCode == 0)
                                {
                                    val map = hashMapOf<String, SimpleTicksResult.SimpleTick>()

                                    for (tick in it.ticks)
                                    {
                                        map[tick.code] = tick
                                        // The returned status goes into the matching slot, so with
                                        // [A, B] a tick for B with status "1" makes the next
                                        // request send ["0", "1"].
                                        val indexOf = currentSymbolCodes.indexOf(tick.code)
                                        currentStatusCodes[indexOf] = tick.statusCode
                                    }

                                    subjectTicks.onNext(map)
                                }

                                // A closed market ends the chain; otherwise the next request goes
                                // out as soon as this reply is handled.
                                if (!it.isMarketClosed)
                                {
                                    pollingData()
                                }
                                else{

                                    isConnecting = false

                                }
                            }
                    result.failure {

                                Log.e(TAG, "getSimpleTicks fail: ${it.localizedMessage}")

                                val exception = it.exception

                                when (exception)
                                {
                                    is SocketTimeoutException -> {

                                        // SocketTimeout/SocketTimeoutException 時 Retry
                                        pollingData()
                                    }
                                    is CMAuthFailException -> {

                                        // 驗證失敗時 Stop
                                        isConnecting = false
                                    }
                                    else -> {

                                        // 非SocketTimeout/SocketTimeoutException 時 Default Retry retryCount 次
                                        if (retry >= retryCount)
                                        {
                                            // Reached on the sixth non-timeout failure in a row:
                                            // the five before each raised retry by one, so it now
                                            // equals retryCount, resets to 0 and no new request is
                                            // sent.
                                            retry = 0
                                        }
                                        else{

                                            retry += 1

                                            pollingData()
                                        }
                                    }
                                 }
                            }
                  }
                }.addTo(disposables)
    }

    // Called through SharedManager; after it, the next instance access builds and registers a new
    // service.
    override fun clear()
    {
        disconnect()
        privateInstance = null
    }
}
