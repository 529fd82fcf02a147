/*
 * Polls index quotes for a set of codes and pushes each fresh map to the caller through a
 * BehaviorSubject. Both connect methods seed a map, register a per-subject CompositeDisposable in
 * chains and inside disposables, then start pollingData, which calls itself again after each
 * response until the market closes or the chain is gone. The singleton is created lazily and
 * registered with SharedManager, whose clear call stops every chain.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.manager.SharedManager
import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

/**
 * Reason: 取得指數資訊
 */
class MarketIndexIPollingService private constructor() : SharedManager.SharedProtocol {
    companion object {

        private var private_instance: MarketIndexIPollingService? = null

        /**
         * Created on first access and added to SharedManager.sharedInstances at that moment, so
         * SharedManager can reach it later to call clear.
         */
        val instance: MarketIndexIPollingService
            get() {
                if (private_instance == null) {
                    private_instance = MarketIndexIPollingService()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                }
                return private_instance!!
            }
    }

    /**
     * Parent of every per-subject chain, so clearing it disposes all running polls at once.
     */
    private val disposables = CompositeDisposable()

    // Each connected subject owns its own polling chain.
    private val chains = ConcurrentHashMap<Subject<HashMap<String, MarketIndexInfo>>, CompositeDisposable>()

    fun connectChannel(commKeys: List<String>): Observable<HashMap<String, MarketIndexInfo>> {

        // A BehaviorSubject replays the latest map to anyone who subscribes after a poll has
        // already emitted.
        val subject = BehaviorSubject.create<HashMap<String, MarketIndexInfo>>()

        var map = HashMap<String, MarketIndexInfo>()
        // Each code starts as a bare MarketIndexInfo(code), and repeated codes collapse into one
        // entry.
        commKeys.forEach {
            map.put(it, MarketIndexInfo(it))
        }

        val chain = CompositeDisposable()
        this.disposables.add(chain)
        // The chain must be registered before pollingData runs, because pollingData returns at
        // once when it finds no chain for the subject.
        chains[subject] = chain

        this.pollingData(map, subject)

        return subject.doOnDispose {
            Log.d("LONG_POLLING", "CLEAR")
            // Only the polling chain of this subject is stopped; chains started by other
            // connectChannel calls keep running.
            chains.remove(subject)?.let { this.disposables.remove(it) }
        }
    }

    fun connectChannelExistData(marketIndexInfoList: List<MarketIndexInfo>): Observable<HashMap<String, MarketIndexInfo>> {

        val subject = BehaviorSubject.create<HashMap<String, MarketIndexInfo>>()

        var map = HashMap<String, MarketIndexInfo>()
        // Entries are keyed by code, so if two items share a code the later one is kept.
        marketIndexInfoList.forEach {
            map.put(it.code, it)
        }

        val chain = CompositeDisposable()
        this.disposables.add(chain)
        chains[subject] = chain

        this.pollingData(map, subject)

        return subject.doOnDispose {
            Log.d("LONG_POLLING", "CLEAR")
            chains.remove(subject)?.let { this.disposables.remove(it) }
        }
    }

    // Keeps requesting until the market is closed; a failed request is retried with the previous data.
    private fun pollingData(indexData: HashMap<String, MarketIndexInfo>, subject: Subject<HashMap<String, MarketIndexInfo>>) {
        // A missing chain means the subscriber disposed or clear ran, and returning here ends the
        // recursion.
        val chain = chains[subject] ?: return
        MobileService.getInstance().getMarketIndexInfo(indexData)
                .observeOn(Schedulers.computation())
                .subscribe(object : Consumer<com.github.kittinunf.result.Result<HashMap<String, MarketIndexInfo>, FuelError>> {
                    override fun accept(t: Result<HashMap<String, MarketIndexInfo>, FuelError>) {

                        t.success {
                            // An empty response stops polling without emitting anything.
                            if (it.isEmpty())
                                return@success

                            subject.onNext(it)

                            // Only the first value in the map's iteration order decides whether
                            // polling goes on, and the new map becomes the input of the next
                            // request.
                            if (!it.values.first().isMarketClose) {
                                this@MarketIndexIPollingService.pollingData(it, subject)
                            }
                        }

                        t.failure {
                            // The failed attempt's own input map is sent again, so the subject
                            // emits nothing until a request succeeds.
                            this@MarketIndexIPollingService.pollingData(indexData, subject)
                        }
                    }
                }).addTo(chain)

    }

    override fun clear() {
        disposables.clear()
        // Emptying chains also makes any later pollingData call return at its chain lookup.
        chains.clear()
    }
}
