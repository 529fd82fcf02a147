/*
 * Fetches a stock's trade details for a commodity key from the after-market service, records any
 * failure to Crashlytics and then hands back the service's result.
 */
package cmoney.com.boringchan.repositories

import cmoney.com.boringchan.service.RealTimeAfterMarketServiceCase

import com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail.StockDealDetail
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * 做一些事從後台取資料下來
 */
class TopFiveRepository(private val realTimeAfterMarketServiceCase: RealTimeAfterMarketServiceCase) {

    /**
     * 取得當日的交易資訊
     */
    suspend fun getDealDetailData(commKey: String, dataCounts: Int, timeCode: Int): StockDealDetail {
        // dataCounts is passed on as perReturnCode.
        val result = realTimeAfterMarketServiceCase.getDealDetail(
            commKey = commKey,
            perReturnCode = dataCounts,
            timeCode = timeCode
        ).onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
        }.onSuccess {
            it.dealInfoSet?.sortedByDescending { info -> info.tickQuantity }
        }
        // A failure is rethrown after it is recorded, so callers must catch it.
        return result.getOrThrow()
    }
}
