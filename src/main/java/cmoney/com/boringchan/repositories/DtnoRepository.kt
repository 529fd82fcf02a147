/*
 * Wraps the after-market service's getDtno query calls and keeps their results in memory for the
 * life of the repository. The previous-day volume is fetched at most once per calendar day, gated
 * by a yyyyMMdd number held in _liveLastTimeFetch. Brokerages are fetched only while their
 * in-memory set is empty. Stock names are fetched on every call, saved to SharedPreferenceManager
 * and copied onto SymbolService symbols that have no name yet. Failures are printed and, for
 * volume and names, recorded to Crashlytics, and callers then get whatever is already cached.
 */
package cmoney.com.boringchan.repositories

import android.liqi.com.library.finance.service.SymbolService
import android.util.Log

import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.model.api.BrokerageInfo
import cmoney.com.boringchan.model.api.PreDayInfo
import cmoney.com.boringchan.model.api.StockName
import cmoney.com.boringchan.service.RealTimeAfterMarketServiceCase
import cmoney.com.boringchan.utility.SharedPreferenceManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.subjects.BehaviorSubject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 處理一些指令, 像是存取分點, 股票名稱
 */
class DtnoRepository(private val realTimeAfterMarketServiceCase: RealTimeAfterMarketServiceCase) {

    /**
     * Query ids passed as the first argument of getDtno, one per kind of data.
     */
    companion object {
        private const val DTNO_GET_STOCK_NAME_LIST = 4210983L
        private const val DTNO_GET_BROKERAGE = 13442575L
        private const val DTNO_GET_YESTERDAY_VOLUME = 13161423L
    }

    // 股票列表庫更新時間
    private var cacheStockNameTime: Date? = null

    // 存在 ram 中的券商名稱資料
    private val cacheAllBrokerage: MutableSet<BrokerageInfo> = mutableSetOf()

    // 前日成交量
    private val cacheYesterdayVolume: MutableMap<String, PreDayInfo> = mutableMapOf()

    /**
     * Holds the day of the last volume fetch as a yyyyMMdd number, or null before the first fetch.
     * The value setter must run on the main thread.
     */
    private val _liveLastTimeFetch = MutableLiveData<Long>()

    /**
     * 快取所有股票名稱
     */
    private val cacheAllStockName: MutableSet<StockName> = mutableSetOf()

    /**
     * 中繼來保護避免重複性去Call api
     */
    val relayStockNames = BehaviorSubject.create<List<StockName>>()

    /**
     * 取得前日成交量
     */
    suspend fun getPreviousDayVolume():  Map<String, PreDayInfo> {
        // With no fetch yet this is 0, so the date check below always lets the first call through.
        val today = _liveLastTimeFetch.value ?: 0L

        val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val stringDt = simpleDateFormat.format(Calendar.getInstance().time)
        // An eight-digit yyyyMMdd string read as a number grows with each day, so a plain
        // comparison tells whether the day has changed.
        val lathsFetch = stringDt.toLong()

        // 如果日期沒有更改就不做事
        if (lathsFetch <= today) {
            return cacheYesterdayVolume
        }

        // 更新資料最後更新日期
        _liveLastTimeFetch.value = lathsFetch

        // 開打
        realTimeAfterMarketServiceCase.getDtno(
            DTNO_GET_YESTERDAY_VOLUME,
            "SPMode=0;HideDTField=0;DTMode=0;"
        ).onFailure {
            it.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(it)
            // A failed fetch leaves the day unfetched, so the next call asks again.
            _liveLastTimeFetch.value = today
        }.onSuccess {
            val cptData = it.data
            // Null rows and a null data list are skipped without error.
            cptData?.let { data ->
                for (dtInfo in data) {
                    dtInfo?.let { item ->
                        val preDayInfo = PreDayInfo(item[2], item[3], item[4].toLongOrNull())
                        // Rows are keyed by column 2, and a non-numeric column 4 becomes a null
                        // volume. A later row with the same key replaces the earlier one, and
                        // entries are never removed.
                        cacheYesterdayVolume[item[2]] = preDayInfo
                    }
                }
            }
        }

        // The live cache map itself is returned, so it still holds earlier data after a failed
        // fetch.
        return cacheYesterdayVolume
    }

    /**
     * 取得所有券商分點資料
     */
    suspend fun getBrokerages(): Set<BrokerageInfo> {
        // 如果快取裡面已經有資料直接給
        if (cacheAllBrokerage.isNotEmpty()) {
            // An empty set, whether after a failed fetch or one with no rows, makes the next call
            // query again.
            return cacheAllBrokerage
        }

        realTimeAfterMarketServiceCase.getDtno(
            DTNO_GET_BROKERAGE,
            ""
        ).onFailure {
            it.printStackTrace()
            Log.d("DtnoRepository", "realTimeAfterMarketServiceCase getDtno fail")
        }.onSuccess {
            val brokerageList = mutableSetOf<BrokerageInfo>()
            // Each row gives its first three columns to BrokerageInfo.
            it.data?.forEach { list ->
                list?.let { data ->
                    val brokerage = BrokerageInfo(data[0], data[1], data[2])
                    brokerageList.add(brokerage)
                }
            }
            cacheAllBrokerage.addAll(brokerageList)
        }
        return cacheAllBrokerage
    }


    /**
     * 取得所有股票名稱資料
     */
    suspend fun getStockNames() {
        // No cache check is made, so every call queries and adds to the set.
        realTimeAfterMarketServiceCase.getDtno(
            DTNO_GET_STOCK_NAME_LIST,
            ""
        ).onFailure {
            it.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(it)
        }.onSuccess {
            val cptList = it.data
            cptList?.let { params ->
                for (name in params) {
                    name?.let { item ->
                        val cs = StockName(item[0], item[1])
                        cacheAllStockName.add(cs)
                    }
                }
            }
            val prefManager = SharedPreferenceManager.instance
            // The whole accumulated set is saved, not only this fetch's rows.
            prefManager.setStockNameList(cacheAllStockName.toList())
            // The symbols registered before the names were stored (a first run) get them too
            val names = cacheAllStockName.associate { it.code to it.name }
            // associate keeps the last name for a repeated code, and symbols whose code is not in
            // the list keep a null name.
            SymbolService.symbols.forEach { if (it.name == null) it.name = names[it.code] }
        }
    }
}
