/*
 * Keeps two parallel sets of state, long and short. Each set has an overall status code, a map
 * from symbol to status code, a selected-stock list and a monitor target. Only the monitor targets
 * are persisted: they are loaded from StorageCacheManager when the instance is built and written
 * through on each save. Everything else lives in memory until SharedManager clears the singleton.
 * Callers fill in status codes from responses and read them back, lined up with a symbol list, to
 * build the next request.
 */
package cmoney.com.boringchan.service

import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager

import cmoney.com.boringchan.model.FilterMonitorTarget
import cmoney.com.boringchan.utils.Constant

import java.util.concurrent.ConcurrentHashMap

/**
 * Per-user state of the long/short condition screening: the all-status codes and per-symbol status
 * codes the server last returned (sent back with the next request so it answers with changes
 * only), the monitor target of each side (kept in storage) and the stocks of the chosen custom
 * group. Registered with SharedManager, so a logout drops it and the next access loads it again.
 */
class SymbolFilterStatusTable private constructor() : SharedManager.SharedProtocol {

    companion object {
        private var privateInstance: SymbolFilterStatusTable? = null

        /**
         * Builds and registers the instance on first use; building it reads both stored monitor
         * targets from storage.
         */
        fun getInstance(): SymbolFilterStatusTable {
            if (privateInstance == null) {
                privateInstance = SymbolFilterStatusTable()
                SharedManager.instance.sharedInstances.add(privateInstance!!)
            }
            return privateInstance!!
        }

        // The same instance as getInstance(); its getter has a JVM name of its own so the two do
        // not clash.
        val instance: SymbolFilterStatusTable
            @JvmName("sharedInstance") get() = getInstance()
    }

    /**
     * How a monitor target is stored: its monitorType code and, for my selection stocks, the
     * custom group.
     */
    private data class StoredMonitorTarget(val apiParam: Int, val customGroupDocNo: Int = 0)

    /**
     * Zero until set. Callers read and write these directly, with no storage behind them.
     */
    var longAllStatusCode: Int = 0
    var shortAllStatusCode: Int = 0

    // Written by the response parser on Fuel's thread and read by the pollers on the main thread.
    private val longSymbolStatusCodes = ConcurrentHashMap<String, Int>()
    private val shortSymbolStatusCodes = ConcurrentHashMap<String, Int>()

    /**
     * Only ever refilled in place through the update methods, and handed out as copies.
     */
    private val longStocks = arrayListOf<String>()
    private val shortStocks = arrayListOf<String>()

    /**
     * Read from storage once, at construction; after that only the save methods change it.
     */
    var longMonitorTarget: FilterMonitorTarget = loadMonitorTarget(Constant.StorageKey.LongFilterMonitorTarget)
        private set
    var shortMonitorTarget: FilterMonitorTarget = loadMonitorTarget(Constant.StorageKey.ShortFilterMonitorTarget)
        private set

    /** A copy, so a later update does not change a list already handed to a request. */
    val longSelectionStocks: ArrayList<String>
        get() = ArrayList(longStocks)
    val shortSelectionStocks: ArrayList<String>
        get() = ArrayList(shortStocks)

    /**
     * Memory and storage are updated together, so the instance built after a clear starts with
     * this target.
     */
    fun saveLongMonitorTarget(target: FilterMonitorTarget) {
        longMonitorTarget = target
        storeMonitorTarget(Constant.StorageKey.LongFilterMonitorTarget, target)
    }

    fun saveShortMonitorTarget(target: FilterMonitorTarget) {
        shortMonitorTarget = target
        storeMonitorTarget(Constant.StorageKey.ShortFilterMonitorTarget, target)
    }

    /**
     * The contents are replaced rather than the list. For example, updating with ["2330", "2317"]
     * after ["0050"] leaves exactly the two new codes, while a copy taken earlier from
     * longSelectionStocks still holds ["0050"].
     */
    fun updateLongSelectionStocks(codes: List<String>) {
        longStocks.clear()
        longStocks.addAll(codes)
    }

    fun updateShortSelectionStocks(codes: List<String>) {
        shortStocks.clear()
        shortStocks.addAll(codes)
    }

    fun clearLongSelectionStocks() {
        longStocks.clear()
    }

    fun clearShortSelectionStocks() {
        shortStocks.clear()
    }

    fun setLongSymbolStatusCode(code: String, statusCode: Int) {
        // A repeated symbol overwrites its earlier code.
        longSymbolStatusCodes[code] = statusCode
    }

    fun setShortSymbolStatusCode(code: String, statusCode: Int) {
        shortSymbolStatusCodes[code] = statusCode
    }

    /**
     * The status code of each given symbol, in the same order, as the request sends them; a symbol
     * with no code yet gets "0".
     */
    fun getLongSymbolsStatusCode(codes: List<String>): ArrayList<String> {
        // For example, with the map {2330→5} and codes [2330, 2317], the result is ["5", "0"].
        return codes.mapTo(ArrayList()) { (longSymbolStatusCodes[it] ?: 0).toString() }
    }

    fun getShortSymbolsStatusCode(codes: List<String>): ArrayList<String> {
        return codes.mapTo(ArrayList()) { (shortSymbolStatusCodes[it] ?: 0).toString() }
    }

    private fun storeMonitorTarget(key: String, target: FilterMonitorTarget) {
        // Only a my-selection target carries a group docNo; every other target stores 0.
        val docNo = (target as? FilterMonitorTarget.MySelectionStocks)?.customGroupDocNo ?: 0
        StorageCacheManager.putObject(key, StoredMonitorTarget(target.getApiParam(), docNo))
    }

    /**
     * Nothing stored (or an unknown code) means all listed stocks.
     */
    private fun loadMonitorTarget(key: String): FilterMonitorTarget {
        // When nothing is stored, the null result returns the default at once.
        val stored = StorageCacheManager.getObject(key, StoredMonitorTarget::class.java) as StoredMonitorTarget?
            ?: return FilterMonitorTarget.TaiwanListedCompanyAtMarket()
        // Each candidate is built only to compare its api code, and MySelectionStocks gets the
        // stored docNo so it comes back with its group. The listed-market target is not in the
        // list, so its own code also ends at the default.
        return listOf(
            FilterMonitorTarget.FuturesAndWarrant(),
            FilterMonitorTarget.DayTradeAvailable(),
            FilterMonitorTarget.MySelectionStocks(stored.customGroupDocNo)
        ).firstOrNull { it.getApiParam() == stored.apiParam } ?: FilterMonitorTarget.TaiwanListedCompanyAtMarket()
    }

    override fun clear() {
        // Only the reference is dropped; the stored monitor targets remain and are read again by
        // the next instance.
        privateInstance = null
    }
}
