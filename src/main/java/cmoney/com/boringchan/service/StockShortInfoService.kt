/*
 * Caches three sets of stock codes (futures, warrant and day-trade) from BoringChanService in this
 * singleton. requestTotalData either fetches all three remote sets and merges each successful
 * result into the cache, or emits the cache right away once all three hold data. TotalData wraps
 * the cached sets themselves rather than copies.
 */
package cmoney.com.boringchan.service

import cmoney.com.boringchan.network.BoringChanService

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success

import io.reactivex.Observable
import io.reactivex.functions.Function3

object StockShortInfoService {

    /**
     * Shared mutable cache; entries are only added and never removed.
     */
    private val futuresSet = hashSetOf<String>()
    private val warrantSet = hashSetOf<String>()
    private val dayTradeSet = hashSetOf<String>()

    class TotalData(
        val futuresSet: HashSet<String> = hashSetOf(),
        val warrantSet: HashSet<String> = hashSetOf(),
        val dayTradeSet: HashSet<String> = hashSetOf()
    ) {
        // Uses the same all-three-non-empty test that requestTotalData uses to skip the network.
        fun hasCompleteData() = (futuresSet.isNotEmpty()
                && warrantSet.isNotEmpty()
                && dayTradeSet.isNotEmpty())
    }

    fun requestTotalData(): Observable<TotalData> {
        // The sets are filled until complete; if every set is non-empty the cached sets are
        // returned without another request.
        return if (futuresSet.isEmpty() || warrantSet.isEmpty() || dayTradeSet.isEmpty()) {
            // combineLatest emits only after each source has emitted once. A failed Result adds
            // nothing, so that set stays empty and the next call requests all three again. Codes
            // added a second time are ignored by the HashSet.
            Observable.combineLatest(
                BoringChanService.getInstance().stockFuturesSet,
                BoringChanService.getInstance().stockWarrantSet,
                BoringChanService.getInstance().stockDayTradeSet,
                Function3<Result<HashSet<String>, FuelError>, Result<HashSet<String>, FuelError>, Result<HashSet<String>, FuelError>, Unit>{ resultFutures, resultWarrants, resultDayTrades ->
                    resultFutures.success { futuresSet.addAll(it) }
                    resultWarrants.success { warrantSet.addAll(it) }
                    resultDayTrades.success { dayTradeSet.addAll(it) }
                }).map{ TotalData(futuresSet, warrantSet, dayTradeSet) }
        } else {
            // Later addAll calls on these sets are visible through any TotalData already handed
            // out.
            Observable.just(TotalData(futuresSet, warrantSet, dayTradeSet))
        }
    }
}
