/*
 * Wraps the shared Client so callers get typed stock, monitor-condition and notification calls as
 * Observables. Each method builds a request object and posts it. The monitor and notification
 * methods take guid and token from UserService, while the stock info methods take them as
 * arguments. Stock info replies arrive as rows of strings, and private converters turn them into
 * maps or lists, skipping short or unnamed rows. One instance is held in the companion and
 * registered with SharedManager, so clear() can drop it.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.BasicInfo
import android.liqi.com.library.cmoney.client.model.LightSignal
import android.liqi.com.library.cmoney.client.model.MonitorCondition
import android.liqi.com.library.cmoney.client.model.MonitorConditionDetail
import android.liqi.com.library.cmoney.client.model.MonitorConditionUpdate
import android.liqi.com.library.cmoney.client.model.MonitorNotification
import android.liqi.com.library.cmoney.client.model.PriceVolume
import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis
import android.liqi.com.library.cmoney.client.model.StockPriceVolume
import android.liqi.com.library.cmoney.client.model.StockSignal
import android.liqi.com.library.cmoney.client.model.StockTarget
import android.liqi.com.library.cmoney.client.model.setCondition
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.ActiveConditionsRequest
import android.liqi.com.library.cmoney.client.service.requests.DeleteConditionsRequest
import android.liqi.com.library.cmoney.client.service.requests.DeleteNotificationsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetConditionDetailRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMonitorConditionsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMonitorNotificationsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetPriceVolumeRequest
import android.liqi.com.library.cmoney.client.service.requests.SignalData
import android.liqi.com.library.cmoney.client.service.requests.StockConditionRequest
import android.liqi.com.library.cmoney.client.service.requests.StockInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.StockTargetRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdateAverageConditionRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdatePriceConditionRequest
import android.liqi.com.library.extension.toBool
import android.liqi.com.library.manager.SharedManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

class AppService private constructor(): SharedManager.SharedProtocol {

    /**
     * Resolved on first use, so Client.instance is read only when the first request is posted.
     */
    private val client: Client by lazy {
        Client.instance
    }

    /**
     * A missing guid or token becomes an empty string, so the request objects below are still
     * built instead of failing here.
     */
    private fun getGuid(): String = UserService.instance.guid ?: ""
    private fun getAuthToken(): String = UserService.instance.authToken ?: ""

    //Target 
    fun getTarget(): Observable<Result<StockTarget, FuelError>> {
        return client.post(StockTargetRequest())
    }

    //Stock 
    fun getStockCondition(guid: String, accessToken: String): Observable<HashMap<String,StockSignal>> {
        val request = StockConditionRequest(guid, accessToken)
        // observeOn moves the row-to-map conversion onto the computation scheduler, and any later
        // operators also run there unless the caller switches schedulers again.
        return  client.post(request).observeOn(Schedulers.computation()).map(::convertToSignalData)
    }
    
    fun getPriceVolumeInfo(guid: String?, authToken: String?): Observable<HashMap<String, PriceVolume>> {
        // The first StockInfoRequest argument differs per method (1, 2, 99, 38), and each method
        // pairs it with the converter that reads that reply's row layout.
        val request = StockInfoRequest(1, guid, authToken)
        return client.post(request).observeOn(Schedulers.computation()).map(::convertToPriceVolumeList)
    }

    fun getBasicInfo(guid: String, authToken: String): Observable<HashMap<String, BasicInfo>> {
        val request = StockInfoRequest(2, guid, authToken)
        return client.post(request).observeOn(Schedulers.computation()).map(::convertToBasicInfoList)
    }

    fun getLightSignal(guid: String, authToken: String): Observable<LightSignal> {
        val request = StockInfoRequest(99, guid, authToken)
        // There is no observeOn here, so convertToLightSignal runs on whatever thread the client
        // emits on.
        return client.post(request).map(::convertToLightSignal)
    }

    //Monitor Condition
    fun getMonitorConditionGroup(): Observable<Result<ArrayList<MonitorCondition>, FuelError>> {
        return client.post(GetMonitorConditionsRequest())
    }

    /**
     * Returns the raw Result, so errors reach the caller instead of being turned into empty data
     * as the converters do.
     */
    fun activeConditions(conditionIds: List<Long>, isActive: Boolean): Observable<Result<Boolean, FuelError>> {
        val request = ActiveConditionsRequest(getGuid(), getAuthToken(), conditionIds, isActive)
        return client.post(request)
    }

    fun deleteCondition(conditionIds: List<Long>): Observable<Result<Boolean, FuelError>> {
        val request = DeleteConditionsRequest(getGuid(), getAuthToken(), conditionIds)
        return client.post(request)
    }

    fun updateAverageConditionDetail(conditionId: Long, targetId: String, operator: Int, ma: Int): Observable<Result<MonitorConditionUpdate, FuelError>> {
        val request = UpdateAverageConditionRequest(getGuid(), getAuthToken(), targetId, conditionId, operator, ma)
        return client.post(request)
    }

    fun updatePriceConditionDetail(conditionId: Long, targetId: String, operator: Int, dealPrice: Double): Observable<Result<MonitorConditionUpdate, FuelError>> {
        val request = UpdatePriceConditionRequest(getGuid(), getAuthToken(), targetId, conditionId, operator, dealPrice)
        return client.post(request)
    }

    fun getMonitorConditionDetail(conditionId: Long): Observable<Result<MonitorConditionDetail, FuelError>> {
        val request = GetConditionDetailRequest(getGuid(), getAuthToken(), conditionId)
        return client.post(request)
    }

    //Notification
    fun getNotifications(): Observable<Result<List<MonitorNotification>, FuelError>> {
        val request = GetMonitorNotificationsRequest(getGuid(), getAuthToken())
        return client.post(request)
    }

    fun deleteNotifications(pushingIds: List<String>): Observable<Result<Boolean, FuelError>> {
        val request = DeleteNotificationsRequest(getGuid(), getAuthToken(), pushingIds)
        return client.post(request)
    }

    fun getStockChipsAnalysis(guid: String, authToken: String): Observable<ArrayList<StockChipsAnalysis>> {
        val request = StockInfoRequest(38, guid, authToken)
        return client.post(request).map(::convertToStockChipsAnalysis)
    }

    fun getStockPriceVolume(): Observable<Result<List<StockPriceVolume>, FuelError>> {
        return client.post(GetPriceVolumeRequest())
    }

    /**
     * Only forgets the singleton reference; the next getInstance builds a new AppService and adds
     * it to SharedManager again.
     */
    override fun clear() {
        private_instance = null
    }

    private fun convertToLightSignal(result: Result<InfoData, FuelError>): LightSignal {
        // component1 gives the success value, or null on failure, so a failed call yields a
        // LightSignal with its default fields.
        val data = result.component1()
        val signal = LightSignal()
        data?.let {
            val rows = it.Rows
            // Only the first row's first two cells are read; any further rows or cells are
            // ignored.
            if (rows != null && rows.size >= 1) {
                rows[0].let {
                    if(it.size >= 2) {
                        signal.light = it[0]
                        signal.message = it[1]
                    }
                }
            }
        }
        return signal
    }

    private fun convertToPriceVolumeList(result: Result<InfoData, FuelError>): HashMap<String, PriceVolume> {
        val list = HashMap<String, PriceVolume>()
        // On failure this block is skipped and an empty map is returned, so downstream an error
        // looks the same as having no data.
        result.success {
            for (row in it.Rows) {
                // Rows need nine cells: the id, then eight fields in fixed column order. There is
                // no duplicate check, so a later row with the same id replaces an earlier one.
                if (row.size >= 9 && row[0].isNotEmpty()) {
                    val p = PriceVolume(row[0])
                    p.lastPrice = row[1]
                    p.fluctuation = row[2]
                    p.totalVolume = row[3]
                    p.closePrice = row[4]
                    p.limitUpPrice = row[5]
                    p.limitDownPrice = row[6]
                    p.stockName = row[7]
                    p.AVGOL5 = row[8]
                    // The !! throws if stockID is null, and the map would then send that error
                    // down the Observable.
                    list[p.stockID!!] = p
                }
            }
        }
        return list
    }

    private fun convertToBasicInfoList(result: Result<InfoData, FuelError>): HashMap<String, BasicInfo> {
        val list = HashMap<String, BasicInfo>()
        result.success {
            for (row in it.Rows)
                // Unlike the price map, the first row for an id wins here: with two rows for
                // "2330", the first row's price is kept.
                if (row.size >= 4 && row[0].isNotEmpty() && !list.containsKey(row[0])) {
                    val basicInfo = BasicInfo(row[0])
                    basicInfo.price = row[1]
                    basicInfo.industry = row[2]
                    basicInfo.capitalStock = row[3]
                    list[row[0]] = basicInfo

                }
        }
        return list
    }

    /// 將 SignalData 轉換成 StockSignal
    private fun convertToSignalData(result: Result<SignalData, FuelError>): HashMap<String, StockSignal> {
        val list = HashMap<String, StockSignal>()
        result.success {
            for (row in it.Rows) {
                // Needs 16 cells: the id at index 0 and condition flags at indexes 1 to 15.
                if (row.size >= 16 && row[0].isNotEmpty() && !list.containsKey(row[0])) {
                    val s = StockSignal(row[0])
                    for (i in 1..15) {
                        // Condition numbers equal column indexes, so column 3 sets condition 3.
                        s.setCondition(i, row[i].toBool())
                    }
                    list[row[0]] = s
                }
            }
        }
        return list
    }

    private fun convertToStockChipsAnalysis(result: Result<InfoData, FuelError>): ArrayList<StockChipsAnalysis> {
        val list = ArrayList<StockChipsAnalysis>()
        result.success {
            for (row in it.Rows) {
                // Rows with fewer than 15 cells or an empty id are skipped. Because this builds a
                // list, row order and duplicate ids are kept.
                if (row.size >= 15 && row[0].isNotEmpty()) {
                    // Columns 1, 11 and 13 become 0 when they are not integers, such as "abc" or
                    // "1.5". The double columns become null instead, and column 4 is passed
                    // through as raw text.
                    val aStockChipsAnalysis = StockChipsAnalysis(row[0], row[1].toIntOrNull()?:0,
                            row[2].toDoubleOrNull(),
                            row[3].toDoubleOrNull(), row[4], row[5].toDoubleOrNull(),
                            row[6].toDoubleOrNull(), row[7].toDoubleOrNull(), row[8].toDoubleOrNull(),
                            row[9].toDoubleOrNull(),row[10].toDoubleOrNull(),row[11].toIntOrNull()?:0, row[12].toDoubleOrNull(), row[13].toIntOrNull()?:0,
                            row[14].toDoubleOrNull())
                    list.add(aStockChipsAnalysis)
                }

            }

        }
        return list
    }

    /// Singleton
    companion object {
        private var private_instance: AppService? = null
        /**
         * Creates the instance on first call and registers it with SharedManager only at creation,
         * so repeated calls return the same object without adding it twice.
         */
        fun getInstance(): AppService {
            var instance = private_instance
            if (instance == null) {
                instance = AppService()
                private_instance = instance
                val sharedManager = SharedManager.instance
                sharedManager.sharedInstances.add(instance)
            }
            return instance
        }
    }
}
