/*
 * Groups three enums that each tie their constants to a fixed value: a string action or an integer
 * code.
 */
package android.liqi.com.library.utility

class EnumHelper {

    enum class Transaction(val action: String) {
        Open("open"),
        Close("close")
    }

    enum class ChargeType(val value: Int) {
        All(0), Charge(1), Free(2)
    }

    enum class KLineTimeRange(val value: Int){
        /**
         * K线时间范围
         **/
        DAY(1), WEEK(2), MONTH(3)
    }

}
