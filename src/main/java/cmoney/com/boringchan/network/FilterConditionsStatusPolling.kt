/*
 * Runs one chained polling loop of filter-condition status for either the long or the short side.
 * connect stops any running loop and starts pollingData for that side. Each reply hands the side's
 * status list to BoringChanService and, unless the market is closed, sends the next request. The
 * loop runs until market close, an auth failure or disconnect. Every request reads the side's
 * target, all-status code and selection codes fresh from SymbolFilterStatusTable. The instance is
 * registered with SharedManager, whose clear stops the loop and drops the instance.
 */
package cmoney.com.boringchan.network

import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.manager.SharedManager
import android.util.Log

import cmoney.com.boringchan.model.FilterMonitorTarget
import cmoney.com.boringchan.service.SymbolFilterStatusTable
import cmoney.com.boringchan.utils.Enums

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class FilterConditionsStatusPolling private constructor() : SharedManager.SharedProtocol {
    /**
     * Set true by pollingData. Set false by disconnect, by a market-closed reply or by an auth
     * failure.
     */
    private var isConnecting = false
    /** The side polled now: a tab shows before the other hides, so a hide stops only its own side. */
    private var polledSide: Enums.LongOrShort? = null
    private val disposables = CompositeDisposable()

    fun connect(longOrShort: Enums.LongOrShort) {
        Log.w("FilterConStaPolling", "connect")
        // A repeated connect for the side already running keeps the current loop instead of
        // restarting it.
        if (isConnecting && polledSide == longOrShort) return
        disconnect()
        polledSide = longOrShort
        pollingData(longOrShort)
    }

    /** Stops the polling, or only [longOrShort]'s when given (the other side's keeps on). */
    fun disconnect(longOrShort: Enums.LongOrShort? = null) {
        if (longOrShort != null && longOrShort != polledSide) return
        Log.w("FilterConStaPolling", "disconnect")
        isConnecting = false
        // clear cancels the pending request but leaves the composite usable, so a later connect
        // can add to it again.
        disposables.clear()
    }

    /**
     * Each reply calls this again from its subscriber, so requests run one after another with no
     * timer between them.
     */
    internal fun pollingData(longOrShort: Enums.LongOrShort) {
        Log.w("FilterConStaPolling", "pollingData:$longOrShort")
        isConnecting = true
        var selectionStockCodes: ArrayList<String>? = null
        val getType: FilterMonitorTarget
        var allCode: Int = 0
        var statusCodes: ArrayList<String>? = null

        if (longOrShort == Enums.LongOrShort.Long) {
            allCode = SymbolFilterStatusTable.instance.longAllStatusCode
            getType = SymbolFilterStatusTable.instance.longMonitorTarget
            // Only the MySelectionStocks target sends symbol and status codes. Other targets leave
            // both null.
            if (getType is FilterMonitorTarget.MySelectionStocks) {
                selectionStockCodes = SymbolFilterStatusTable.instance.longSelectionStocks
                statusCodes = SymbolFilterStatusTable.instance.getLongSymbolsStatusCode(selectionStockCodes)
            }
        } else {
            allCode = SymbolFilterStatusTable.instance.shortAllStatusCode
            getType = SymbolFilterStatusTable.instance.shortMonitorTarget
            if (getType is FilterMonitorTarget.MySelectionStocks) {
                selectionStockCodes = SymbolFilterStatusTable.instance.shortSelectionStocks
                statusCodes = SymbolFilterStatusTable.instance.getShortSymbolsStatusCode(selectionStockCodes)
            }
        }

        // The joined codes are only logged, e.g. [A, B] gives " A B".
        var selection = ""
        selectionStockCodes?.forEach { code ->
            selection += " " + code
        }
        Log.d("FilterConStaPolling", selection)


        val disposable = BoringChanService.instance.getSymbolFilterConditionStatus(longOrShort, getType.getApiParam(), allCode, selectionStockCodes, statusCodes, TAG)
                .subscribe { apiResult ->
                    apiResult.success { result ->
                        Log.w("FilterConStaPolling", "pollingData result:$result")
                        // An empty status list leaves the stored status as it was, but polling
                        // still goes on.
                        if (!result.filterConditionsStatus.isEmpty()) {
                            if (longOrShort == Enums.LongOrShort.Long) {
                                BoringChanService.instance.updateLongSymbolsFilterConditionStatus(result.filterConditionsStatus)
                            } else {
                                BoringChanService.instance.updateShortSymbolsFilterConditionStatus(result.filterConditionsStatus)
                            }
                        }
                        // A closed market ends the loop. connect for the same side will then start
                        // it again, because isConnecting is false.
                        if (result.isMarketClosed) {
                            isConnecting = false
                        } else {
                            pollingData(longOrShort)
                        }
                    }
                    apiResult.failure { fuelError ->
                        Log.e("FilterConStaPolling", "fail: " + fuelError.localizedMessage)
                        val fuelE = fuelError.exception
                        // Timeouts and other errors retry at once with no limit or delay. Only an
                        // auth failure stops the loop.
                        when(fuelE) {
                            is java.net.SocketTimeoutException -> {
                                pollingData(longOrShort)
                            }
                            is CMAuthFailException -> {
                                isConnecting = false
                            }
                            else -> {
                                pollingData(longOrShort)
                            }
                        }
                    }
                }

        // Every request joins the same composite, so disconnect's clear cancels whichever one is
        // in flight.
        disposable.addTo(disposables)
    }


    companion object {
        private const val TAG = "FilterConStaPolling"

        /**
         * Created on first access and added to SharedManager's shared instances so its clear runs
         * with theirs.
         */
        val instance: FilterConditionsStatusPolling
            get() {
                if (private_instance == null) {
                    private_instance = FilterConditionsStatusPolling()
                    SharedManager.instance.sharedInstances.add(private_instance!!)
                }
                return private_instance!!
            }

        private var private_instance: FilterConditionsStatusPolling? = null
    }

    /**
     * Stops polling and drops the instance, so the next access to instance builds and registers a
     * new one.
     */
    override fun clear() {
        disconnect()
        private_instance = null
    }
}
