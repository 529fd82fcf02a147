/*
 * Gives callers after-market quote and deal-detail requests on the wrapped RealTimeAfterMarketWeb
 * without handling credentials themselves. Both calls attach the same MemberApiParam, which is
 * made from the app ID and the guid and auth token kept in shared preferences.
 */
package cmoney.com.boringchan.service

import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utils.Constant

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.model.response.dtno.DtnoData
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWeb
import com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail.StockDealDetail

class RealTimeAfterMarketServiceCase(private val realTimeAfterMarketWeb: RealTimeAfterMarketWeb) {

    private val sharedPreferenceManager = SharedPreferenceManager.instance

    /**
     * Built on first use and then reused, so a guid or token that changes in shared preferences
     * afterwards is not seen by this instance.
     */
    private val memberApiParam by lazy {
        MemberApiParam(Constant.appID, sharedPreferenceManager.guid, sharedPreferenceManager.authToken)
    }

    suspend fun getDtno(dtno: Long, paramString: String): Result<DtnoData> {
        // The two empty strings and 0L are passed unchanged on every call; only dtno and
        // paramString vary.
        return realTimeAfterMarketWeb.getDtno(memberApiParam, dtno, paramString, "", "", 0L)
    }

    suspend fun getDealDetail(commKey: String, perReturnCode: Int, timeCode: Int): Result<StockDealDetail> {
        return realTimeAfterMarketWeb.getStockDealDetail(memberApiParam, commKey, perReturnCode, timeCode)
    }
}
