/*
 * Simulates a live quote feed for a fixed list of codes. Construction registers one Symbol per
 * code with SymbolService. start() schedules a repeating timer and has SymbolSubscriber start fake
 * quotes for the same codes. On each tick, every registered symbol whose price and volume parse as
 * numbers becomes a Quote, and the batch goes to the IQuoter. stop() cancels the timer and
 * unsubscribes.
 */
package android.liqi.com.library.finance.fake

import android.liqi.com.library.finance.model.Symbol
import android.liqi.com.library.finance.service.SymbolService
import android.util.Log
import java.util.Timer
import java.util.TimerTask

class QuoteMaker(
    private val codes: List<String>,
    private val iQuoter: IQuoter,
    private val monitorDuration: Long = 1000,
    private val delayStart: Long = 100
) {
    private var timer: Timer? = null

    data class Quote(val code: String, val lastPrice: String, val volume: String)
    interface IQuoter {
        fun onUpdate(quotes: List<Quote>)
    }

    companion object {
        const val TAG = "QuoteMaker"
    }

    init {
        //符號初始化
        val symbols = codes.map { Symbol(it) }
        SymbolService.initSymbols(ArrayList(symbols))
    }

    fun start() {
        timer = Timer().also { timer ->
            timer.schedule(newTask(), delayStart, monitorDuration)
            SymbolSubscriber.subscribe(ArrayList(codes))
        }
    }

    fun stop() {
        timer?.cancel()
        timer?.purge()
        timer = null
        SymbolSubscriber.unsubscribe()
    }

    private fun newTask() = object : TimerTask() {
        override fun run() {
            val quotes = mutableListOf<Quote>()
            SymbolService.symbols
                .filter {
                    // This filter makes the !! below hold: a price of "12.5" with a volume of ""
                    // is dropped.
                    it.price?.toDoubleOrNull() != null && it.volume?.toDoubleOrNull() != null
                }
                .forEach {
                quotes.add(Quote(it.code!!, it.price!!, it.volume!!))
            }
            Log.i(TAG, "quotes:$quotes")
            // This runs on the Timer's background thread.
            if (quotes.isNotEmpty()) iQuoter.onUpdate(quotes)
        }
    }



}
