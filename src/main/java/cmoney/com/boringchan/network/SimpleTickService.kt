/*
 * Polls simple quotes for a list of symbol codes in a chained loop through MobileService. connect
 * resets the code list and gives each code a starting status of "0". Each reply turns every tick
 * into a TickUpdate for its BoringChanSymbol and stores the tick's status code at that code's
 * position. It then requests again until the market closes. The status list is sent back with each
 * request alongside the codes. Timeouts retry without limit, an auth failure stops, and other
 * failures retry up to retryCount times in a row.
 */
package cmoney.com.boringchan.network

import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.manager.SharedManager
import android.util.Log

import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.model.TickUpdate
import cmoney.com.boringchan.utils.Enums
import android.liqi.com.library.finance.service.SymbolService

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class SimpleTickService private constructor() : SharedManager.SharedProtocol {

    var isConnecting = false
    /**
     * Counts consecutive failures that are neither timeouts nor auth failures.
     */
    var retry: Int = 0
    private val TAG: String = "SimpleTickService"

    /**
     * Parallel lists: the status at index i belongs to the code at index i.
     */
    private var currentSymbolCodes = ArrayList<String>()
    private var currentStatusCodes = ArrayList<String>()

    private val disposables = CompositeDisposable()

    companion object {
        val instance: SimpleTickService
            get() {
                if (privateInstance === null) {
                    privateInstance = SimpleTickService()
                    SharedManager.instance.sharedInstances.add(privateInstance!!)
                }
                return privateInstance!!
            }
        private var privateInstance: SimpleTickService? = null
    }

    // 開始拿報價、更新盤中狀態
    fun connect(codes: List<String>) {
        // disconnect empties currentSymbolCodes first, so addAll fills a fresh list. An empty list
        // returns without polling.
        disconnect()
        currentSymbolCodes.addAll(codes)
        if (codes.isEmpty()) {
            return
        }
        currentStatusCodes.clear()
        // One "0" per code, e.g. codes [A, B] give statuses ["0", "0"].
        codes.forEach { _ ->
            currentStatusCodes.add("0")
        }
        pollingData()
    }

    // 停止拿報價、更新盤中狀態
    // With [codes], only when they are the ones polled: a tab shows before the other hides.
    fun disconnect(codes: List<String>? = null) {
        // Lists compare by elements in order, so [A, B] against a polled [B, A] counts as
        // different and returns.
        if (codes != null && codes != currentSymbolCodes) return
        isConnecting = false
        retry = 0
        disposables.clear()
        // Status codes are left here. connect rebuilds them before the next loop.
        currentSymbolCodes.clear()
    }


    internal fun pollingData() {
        isConnecting = true

        var disposable = MobileService.getInstance().getSimpleTicks(currentSymbolCodes, currentStatusCodes).subscribe { apiResult ->
            apiResult.success { result ->
                retry = 0
                // A non-zero responseCode skips the ticks, yet polling still continues unless the
                // market is closed.
                if (result.responseCode == 0) {
                    result.ticks.forEach { tick ->
                        var tickUpdate = TickUpdate(tick.code)
                        tickUpdate.price = tick.dealPrice
                        tickUpdate.preclose = tick.refPrice
                        tickUpdate.updown = tick.priceChange
                        tickUpdate.updownRatio = tick.quoteChange
                        // Set as totalVolume_2, the name processTickUpdate reads.
                        tickUpdate.totalVolume_2 = tick.totalVolume
                        tickUpdate.volume = tick.singleVolume
                        tickUpdate.downLimit = tick.limitDown
                        tickUpdate.upLimit = tick.limitUp
                        tickUpdate.open = tick.openPrice
                        tickUpdate.high = tick.highestPrice
                        tickUpdate.low = tick.lowestPrice
                        // Any value other than "1" maps to Sell.
                        tickUpdate.strikeOnBuyOrSell = if (tick.buyOrSell == "1") Enums.StrikeOnBuyOrSell.Buy else Enums.StrikeOnBuyOrSell.Sell
                        tickUpdate.open = tick.openPrice
                        tickUpdate.high = tick.highestPrice
                        tickUpdate.low = tick.lowestPrice
                        (SymbolService.getSymbol(tick.code) as? BoringChanSymbol)?.processTickUpdate(tickUpdate)

                        // The tick's status goes to its code's position, so the next request sends
                        // it back with that code.
                        var index = currentSymbolCodes.indexOf(tick.code)
                        currentStatusCodes[index] = tick.statusCode
                    }
                }
                if (!result.isMarketClosed) {
                    pollingData()
                } else {
                    isConnecting = false
                }
            }
            apiResult.failure { fuelError ->
                Log.e(TAG, "getSimpleTicks fail: " + fuelError.localizedMessage)
                val fuelE = fuelError.exception
                when(fuelE) {
                    is java.net.SocketTimeoutException -> {
                        pollingData()
                    }
                    is CMAuthFailException -> {
                        isConnecting = false
                    }
                    else -> {
                        // Other errors retry up to retryCount times in a row, then stop; the counter
                        // resets here, after a success and in disconnect.
                        if (retry >= retryCount) {
                            // With retryCount 5, the count goes from 0 to 5 over five retries. The
                            // sixth failure in a row resets it and ends the loop.
                            retry = 0
                        } else {
                            retry++
                            pollingData()
                        }
                    }
                }
            }
        }
        // disconnect's clear cancels whichever request is in flight.
        disposable.addTo(disposables)
    }

    /**
     * Stops polling and drops the instance, so the next access creates and registers a new one.
     */
    override fun clear() {
        disconnect()
        privateInstance = null
    }
}
