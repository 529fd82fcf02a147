/*
 * Holds the parsed target of a dynamic link and maps its string parameters to tab positions for
 * the screen that opens it. Only the fields that match jumpEnum are filled; the rest stay null. It
 * implements Parcelable by hand, so it can travel in an Intent or Bundle. writeToParcel and the
 * Creator must read and write the same fields in the same order.
 */
package cmoney.com.boringchan.utils.dynamiclink

import android.os.Parcel
import android.os.Parcelable

data class DynamicLinkInfo(
    val jumpEnum: JumpEnum,
    val tabIndex: String? = null,
    val stockId: String? = null,
    val stockSubPage: String? = null,
    val stockDetail: String? = null,
    val taiex: String? = null,
    val url: String? = null
) : Parcelable {

    /**
     * These are the string values a link may carry for each parameter; the getters below translate
     * them to positions.
     */
    companion object {
        // main
        const val MAIN_TAB_PARAM_LONG = "0"
        const val MAIN_TAB_PARAM_SHORT = "1"
        const val MAIN_TAB_PARAM_MONITOR = "2"
        const val MAIN_TAB_PARAM_CUSTOM = "3"
        const val MAIN_TAB_PARAM_LEARN = "5"
        const val MAIN_TAB_PARAM_MORE = "4"
        // stockSubPage
        const val SINGLE_STOCK_TAB_PARAM_DAY_K = "DayLine"
        const val SINGLE_STOCK_TAB_PARAM_WEEK_K = "WeekLine"
        const val SINGLE_STOCK_TAB_PARAM_TREND = "TrendLine"
        const val SINGLE_STOCK_TAB_PARAM_FIVE = "FiveFile"
        const val SINGLE_STOCK_TAB_PARAM_MAIN_FORCE = "MainForce"
        const val SINGLE_STOCK_TAB_PARAM_INSTITUTION = "Institutional"
        const val SINGLE_STOCK_TAB_PARAM_CAPITAL = "Capital"
        const val SINGLE_STOCK_TAB_PARAM_REVENUE = "Revenue"
        // stockDetail
        const val DETAIL_TAB_PARAM_VOLUME = "Volume"
        const val DETAIL_TAB_PARAM_KD = "KD"
        const val DETAIL_TAB_PARAM_MACD = "MACD"
        const val DETAIL_TAB_PARAM_TRUST = "Credit"
        const val DETAIL_TAB_PARAM_FOREIGN = "ForeignInvestment"
        const val DETAIL_TAB_PARAM_MAIN_FORCE = "MainForce"
        // indexTab
        const val TAIEX_TAB_PARAM_WEIGHT = "WeighIndex"
        const val TAIEX_TAB_PARAM_OTC = "OtcIndex"

        /**
         * Android looks up the static CREATOR field when it rebuilds this object from a Parcel.
         */
        @JvmField
        val CREATOR = Creator()
    }

    /**
     * Returns 1 for a null or unknown tabIndex. The "4" and "5" strings map to positions 4 and 5.
     */
    fun getDefaultMainTabPosition(): Int {
        return when (tabIndex) {
            MAIN_TAB_PARAM_LONG -> 0
            MAIN_TAB_PARAM_SHORT -> 1
            MAIN_TAB_PARAM_MONITOR -> 2
            MAIN_TAB_PARAM_CUSTOM -> 3
            MAIN_TAB_PARAM_MORE -> 4
            MAIN_TAB_PARAM_LEARN -> 5
            else -> 1
        }
    }

    /**
     * A null or unknown subpage falls back to 7, the same position as Revenue.
     */
    fun getStockPickingTabPosition(): Int {
        return when (stockSubPage) {
            SINGLE_STOCK_TAB_PARAM_DAY_K -> 0
            SINGLE_STOCK_TAB_PARAM_WEEK_K -> 1
            SINGLE_STOCK_TAB_PARAM_TREND -> 2
            SINGLE_STOCK_TAB_PARAM_FIVE -> 3
            SINGLE_STOCK_TAB_PARAM_MAIN_FORCE -> 4
            SINGLE_STOCK_TAB_PARAM_INSTITUTION -> 5
            SINGLE_STOCK_TAB_PARAM_CAPITAL -> 6
            SINGLE_STOCK_TAB_PARAM_REVENUE -> 7
            else -> 7
        }
    }

    /**
     * Credit maps to 4 and ForeignInvestment to 3; anything else, null included, maps to 5.
     */
    fun getStockPickingSubTabPosition(): Int {
        return when (stockDetail) {
            DETAIL_TAB_PARAM_VOLUME -> 0
            DETAIL_TAB_PARAM_KD -> 1
            DETAIL_TAB_PARAM_MACD -> 2
            DETAIL_TAB_PARAM_TRUST -> 4
            DETAIL_TAB_PARAM_FOREIGN -> 3
            DETAIL_TAB_PARAM_MAIN_FORCE -> 5
            else -> 5
        }
    }

    /**
     * Only "OtcIndex" gives 1; every other value, null included, gives 0.
     */
    fun getIndexPosition(): Int {
        return when (taiex) {
            TAIEX_TAB_PARAM_OTC -> 1
            TAIEX_TAB_PARAM_WEIGHT -> 0
            else -> 0
        }
    }

    class Creator : Parcelable.Creator<DynamicLinkInfo> {
        override fun createFromParcel(parcel: Parcel): DynamicLinkInfo {
            // jumpEnum is restored by name and read first; a null or unknown name throws. The
            // remaining fields follow in the order writeToParcel uses.
            return DynamicLinkInfo(
                JumpEnum.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DynamicLinkInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is written as its name so that valueOf can restore it; the write order must
        // match createFromParcel.
        parcel.writeString(jumpEnum.name)
        parcel.writeString(tabIndex)
        parcel.writeString(stockId)
        parcel.writeString(stockSubPage)
        parcel.writeString(stockDetail)
        parcel.writeString(taiex)
        parcel.writeString(url)
    }
}
