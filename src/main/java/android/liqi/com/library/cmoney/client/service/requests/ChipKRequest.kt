/*
 * Holds constants for the chip-K endpoints: request paths, action names, numeric data-type codes
 * and fund ids. It also holds the app id. DataInterface adds nothing, so any ChipK request is also
 * an IISRequest.DataInterface.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class ChipKRequest {

    interface DataInterface<T : Any> : IISRequest.DataInterface<T>

    companion object {
        /**
         * This is a companion property, so appID is read once, when the companion is first
         * initialized, and not on each access.
         */
        val appId = APIClientManager.sharedManager.appID
    }

    enum class Path(val value: String) {
        GET_DTNO_DATA("/chipk/ashx/GetDtnoData.ashx"),
        CHIP_K("/chipk/ashx/ChipK.ashx")
    }

    enum class Action(val value: String) {
        GET_DATA("GetData"),
        GET_INDEX_K_DATA("GetIndexKData"),
        GET_CHIP_K_DATA("GetChipKData")
    }

    // 1: KD 2: MACD 3: 外資成本 4: 股權 5: 月營收 6: 獲利
    enum class DataType(val value: Int) {
        KD(1),
        MACD(2),
        FOREIGN_INVESTORS_COST(3),
        SHAREHOLDING_RATIO(4),
        MONTHLY_REVENUE(5),
        PROFIT(6)
    }

    // 100: 籌碼k線分類專用 93: 主力買賣超專用
    enum class FundId(val value: Int) {
        NET_BUY_NET_SELL(93), // 主力買賣超專用
        GET_CLASSIFY_DATA(100) // 籌碼k線類別專用
    }

    enum class Params(val value: String) {
        /**
         * This is the same 100 as FundId.GET_CLASSIFY_DATA, stored as a string for use as a
         * parameter value.
         */
        GET_CLASSIFY_DATA("100")
    }
}
