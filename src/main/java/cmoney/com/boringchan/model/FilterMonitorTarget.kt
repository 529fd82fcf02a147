/*
 * Names which stocks a screening watches as four kinds, each returning a fixed integer for the
 * request; only the custom-group kind carries data.
 */
package cmoney.com.boringchan.model

/**
 * The pool of stocks the long/short condition screening watches. getApiParam() is the
 * monitorType sent with the condition status request; the codes follow the order of
 * R.array.options_monitor_target, with my selection stocks (a custom group) after them.
 */
sealed class FilterMonitorTarget {
    abstract fun getApiParam(): Int

    // 上市櫃個股
    class TaiwanListedCompanyAtMarket : FilterMonitorTarget() {
        override fun getApiParam() = 0
    }

    // 有期貨或權證
    class FuturesAndWarrant : FilterMonitorTarget() {
        override fun getApiParam() = 1
    }

    // 可當沖
    class DayTradeAvailable : FilterMonitorTarget() {
        override fun getApiParam() = 2
    }

    // 我的自選: the stocks of one custom group
    data class MySelectionStocks(val customGroupDocNo: Int) : FilterMonitorTarget() {
        /**
         * This returns 3 for every group; the group number is not part of the value and must be
         * read from customGroupDocNo. Being a data class, it still compares by that number, so
         * MySelectionStocks(1) differs from MySelectionStocks(2).
         */
        override fun getApiParam() = 3
    }

    // The targets without a group are equal by kind, so picking the same option again is no change.
    override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass

    /**
     * Matches equals: all instances of one plain kind hash alike, so two DayTradeAvailable objects
     * compare equal and land in the same bucket.
     */
    override fun hashCode(): Int = javaClass.hashCode()
}
