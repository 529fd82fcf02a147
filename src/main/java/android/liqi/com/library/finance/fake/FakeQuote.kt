/*
 * Simulates a live quote feed for one Symbol by running eleven self-rescheduling tasks on a shared
 * thread pool. start() creates the pool and submits each task once. Each task sleeps for a random
 * delay, builds a QuoteUpdate that carries only its own fields, passes it to
 * symbol.processQuoteUpdatePacket on the pool thread, and then submits itself again. stop() shuts
 * the pool down, which interrupts the sleeping tasks so they stop requeueing, and resets the
 * first-update flags so the next start() uses the short initial delays again. The last-price task
 * gets its values from genFakeStrike, which uses a per-code base price.
 */
package android.liqi.com.library.finance.fake

import android.liqi.com.library.finance.model.QuoteUpdate
import android.liqi.com.library.finance.model.Symbol
import android.liqi.com.library.utility.CommonUtils
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

/**
 * symbol receives every generated update, and its code selects the base price in genFakeStrike.
 * tick is parsed as a double on every price update and is the step above and below that base. If
 * tick is not numeric, parseDouble throws inside the price task, which then ends without
 * rescheduling.
 */
class FakeQuote(private val symbol: Symbol, private val tick: String = "1"/*default tick size*/) {

    /**
     * Null before start() and again after stop(). Every start* method uses a safe call, so
     * submitting while this is null does nothing and logs nothing.
     */
    protected var fixExecutor: ExecutorService? = null
    /**
     * Log tag taken from the runtime class name. It is used only for the rejected-submission
     * warnings.
     */
    protected var TAG: String = javaClass.simpleName

    /**
     * Each isFirstUpdate flag belongs to one task. It makes that task's first sleep use a shorter
     * or different range, and the task clears it on first run. stop() sets all the flags back to
     * true.
     */
    private var isFirstUpdatePrice = true
    private var isFirstUpdateUpdownRatio = true
    private var isFirstUpdateBidPrice = true
    private var isFirstUpdateAskPrice = true
    private var isFirstUpdateInOutTotalVolume = true
    private var isFirstUpdateBidVolume = true
    private var isFirstUpdateAskVolume = true
    private var isFirstUpdateHigh = true
    private var isFirstUpdateLow = true
    private var isFirstUpdateOpen = true
    private var isFirstUpdatePreclose = true
    private var isFirstUpdateBestFive = true

    /**
     * Base prices for "txo" codes, created once per code on first use and reused afterwards. Only
     * the price task reads or writes this map, so the random base stays fixed for the life of this
     * instance.
     */
    private val code_price_map: HashMap<String, Double> = HashMap()

    fun start() {
        // A pool of five threads serves eleven tasks, and each task holds its thread for its whole
        // sleep. At most five tasks wait or update at once, while the rest queue in the pool's
        // unbounded queue. Each start() needs a stop() before the next start(), because this line
        // overwrites the only reference that stop() uses.
        fixExecutor = Executors.newFixedThreadPool(5)
        // Submission order decides which tasks get threads first. Preclose, price, up/down ratio,
        // bid price and ask price start at once. The other six wait until one of these finishes a
        // cycle and frees a thread. Their resubmissions then go to the back of the queue, so the
        // tasks rotate through the five threads.
        startPrecloseQuote()
        startPriceUpdownVolumeTimeQuote()
        startUpDownRatioQuote()
        startBidPriceQuote()
        startAskPriceQuote()
        startInOutTotalVolumeQuote()
        startBidVolumeQuote()
        startAskVolumeQuote()
        startHighQuote()
        startLowQuote()
        startOpenQuote()
    }

    /**
     * Ends the feed and makes the instance ready for another start(). Calling it when not started
     * only resets the flags.
     */
    fun stop() {
        fixExecutor?.let {
            // shutdownNow interrupts the running tasks and drops the queued ones. A sleeping task
            // lands in its empty InterruptedException catch and returns without calling its
            // quoting method, so it never resubmits itself.
            it.shutdownNow()
            try {
                // The wait is capped at 10 microseconds, so stop() returns almost at once. A task
                // already inside processQuoteUpdatePacket can finish after this point. Its
                // resubmission is then either rejected and logged, or skipped because fixExecutor
                // has become null.
                fixExecutor?.awaitTermination(10L, TimeUnit.MICROSECONDS)
            } catch (ie: InterruptedException) {
                ie.printStackTrace()
            }
            // Clearing the reference turns every later start* call into a no-op until start() runs
            // again.
            fixExecutor = null
        }
        // With the flags reset, a fresh start() waits again only the short first-update delays,
        // not the longer repeat ranges.
        isFirstUpdatePrice = true
        isFirstUpdateUpdownRatio = true
        isFirstUpdateBidPrice = true
        isFirstUpdateAskPrice = true
        isFirstUpdateInOutTotalVolume = true
        isFirstUpdateBidVolume = true
        isFirstUpdateAskVolume = true
        isFirstUpdateHigh = true
        isFirstUpdateLow = true
        isFirstUpdateOpen = true
        isFirstUpdatePreclose = true
        isFirstUpdateBestFive = true
    }

    /**
     * Public entry point, though it only has an effect after start(). Each call adds one more copy
     * of the price chain, so calling it while the chain is running makes updates arrive more
     * often.
     */
    fun startPriceUpdownVolumeTimeQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdatePrice) {
                        // First delay: Math.random() is in [0,1), so (r*2+1)*1000 gives 1000 to
                        // 2999 ms. For example, r = 0.5 gives 2000 ms.
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdatePrice = false
                    } else {
                        // Repeat delay: r*4*1000 gives 0 to 3999 ms. This is the only task whose
                        // repeat delay can be zero, which makes it the most frequent update.
                        sleepTime = ((Math.random() * 4 + 0) * 1000).toInt()
                    }
                    try {
                        // The quoting call sits inside the same try block, so an interrupt during
                        // the sleep skips the update and also the resubmission that the quoting
                        // method would make.
                        Thread.sleep(sleepTime.toLong())
                        quotingPriceUpdownVolumeTime()
                    } catch (ie: InterruptedException) {
                    }

                }
            })
        } catch (ree: RejectedExecutionException) {
            // execute throws this once the pool is shut down. The usual case is a task that
            // finishes its update just after stop() and tries to resubmit itself.
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    /**
     * Sends last price, change, trade volume and time together in one update, then schedules the
     * next price cycle.
     */
    private fun quotingPriceUpdownVolumeTime() {
        val strike = genFakeStrike()
        // genFakeStrike returns null for codes it does not list. In that case nothing is sent and
        // the chain is not resubmitted, so this symbol gets no further price updates until start()
        // runs again.
        if (strike != null) {

            val quoteUpdate = QuoteUpdate(symbol.code)
            quoteUpdate.price = strike
            // The change is Math.random()*-40+20, which falls in (-20, 20]. It is rounded to 2
            // places and then parsed and printed again by Double.toString. For example, r = 0.25
            // gives 10.0, sent as "10.0".
            quoteUpdate.updown = CommonUtils.rounded((Math.random() * -40 + 20).toDouble(), 2).toDouble().toString()
            // (r*5+1).toInt() truncates, so the volume is a whole number from 1 to 5. For example,
            // r = 0.99 gives 5.95, which becomes "5".
            quoteUpdate.volume = ((Math.random() * 5 + 1).toInt()).toString()
            // The time text comes entirely from CommonUtils.randomDate. It is not tied to the
            // clock or to earlier updates.
            quoteUpdate.time = CommonUtils.randomDate()
            // Runs on a pool thread, not the main thread. Whatever processQuoteUpdatePacket does
            // with the update happens there.
            symbol.processQuoteUpdatePacket(quoteUpdate)
            // Resubmitting only after a successful update keeps exactly one price task alive per
            // chain. The next cycle uses the repeat delay because isFirstUpdatePrice is now false.
            startPriceUpdownVolumeTimeQuote()
        }

    }

    /**
     * Schedules one up/down-ratio update, with the first delay short and later delays long.
     */
    fun startUpDownRatioQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateUpdownRatio) {
                        // The first delay is 1000 to 2999 ms, the same range as the price task's
                        // first delay.
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdateUpdownRatio = false
                    } else {
                        // The repeat delay is (r*20+1)*1000, which gives 1000 to 20999 ms. This
                        // ratio updates far less often than the price.
                        sleepTime = ((Math.random() * 20 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingUpDownRatio()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingUpDownRatio() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // 2 + Math.random() gives values in [2, 3), rounded to 2 places. For example, r = 0.456
        // gives about 2.46. The rounded text is parsed back to a double and printed again, so its
        // final form comes from Double.toString.
        quoteUpdate.updownRatio = CommonUtils.rounded(2 + Math.random(), 2).toDouble().toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        // Resubmits unconditionally, so this chain ends only through an interrupt or a rejected
        // submission.
        startUpDownRatioQuote()
    }

    /**
     * Schedules one bid-price update, with the same delays as the up/down ratio: 1000 to 2999 ms
     * first, then 1000 to 20999 ms.
     */
    fun startBidPriceQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateBidPrice) {
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdateBidPrice = false
                    } else {
                        sleepTime = ((Math.random() * 20 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingBidPrice()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingBidPrice() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // The bid is drawn from [20.05, 21.05) for every symbol, whatever its code or base price.
        // For example, r = 0.3 gives 20.35.
        quoteUpdate.bidPrice = CommonUtils.rounded(20.05 + Math.random(), 2).toDouble().toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startBidPriceQuote()
    }

    /**
     * Schedules one ask-price update. Its delays match the bid task, but it runs independently, so
     * bid and ask update at unrelated times.
     */
    fun startAskPriceQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateAskPrice) {
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdateAskPrice = false
                    } else {
                        sleepTime = ((Math.random() * 20 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingAskPrice()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingAskPrice() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // The ask uses the same [20.05, 21.05) range as the bid, drawn separately. Nothing here
        // keeps the ask above the bid.
        quoteUpdate.askPrice = CommonUtils.rounded(20.05 + Math.random(), 2).toDouble().toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startAskPriceQuote()
    }

    /**
     * Schedules the combined in/out/total volume update.
     */
    fun startInOutTotalVolumeQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateInOutTotalVolume) {
                        // The first delay is (r*5+1)*1000, which gives 1000 to 5999 ms, longer
                        // than most other first delays.
                        sleepTime = ((Math.random() * 5 + 1) * 1000).toInt()
                        isFirstUpdateInOutTotalVolume = false
                    } else {
                        // The repeat delay is 1000 to 10999 ms.
                        sleepTime = ((Math.random() * 10 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingInOutTotalVolume()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    /**
     * The in and out volumes are drawn separately, and the total is their sum, so the three fields
     * in one update always agree.
     */
    private fun quotingInOutTotalVolume() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // r*1000+250 truncated gives 250 to 1249. The total is therefore 500 to 2498. For example,
        // 600 in and 900 out gives "1500".
        val inVol = (Math.random() * 1000 + 250).toInt()
        val outVol = (Math.random() * 1000 + 250).toInt()
        quoteUpdate.totalVolume = (inVol + outVol).toString()
        quoteUpdate.inVolume = inVol.toString()
        quoteUpdate.outVolume = outVol.toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startInOutTotalVolumeQuote()
    }

    /**
     * Schedules one bid-volume update, with delays of 1000 to 2999 ms first and 1000 to 20999 ms
     * after.
     */
    fun startBidVolumeQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateBidVolume) {
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdateBidVolume = false
                    } else {
                        sleepTime = ((Math.random() * 20 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingBidVolume()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingBidVolume() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // Truncating r*5+1 gives a bid size from 1 to 5.
        quoteUpdate.bidVolume = ((Math.random() * 5 + 1).toInt()).toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startBidVolumeQuote()
    }

    /**
     * Schedules one ask-volume update. Its delays match the bid-volume task, but the two run
     * independently.
     */
    fun startAskVolumeQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateAskVolume) {
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdateAskVolume = false
                    } else {
                        sleepTime = ((Math.random() * 20 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingAskVolume()
                    } catch (ie: InterruptedException) {
                    }

                }
            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingAskVolume() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // The ask size is drawn the same way as the bid size, 1 to 5, and separately from it.
        quoteUpdate.askVolume = ((Math.random() * 5 + 1).toInt()).toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startAskVolumeQuote()
    }

    /**
     * Schedules one session-high update, with delays of 1000 to 2999 ms first and 1000 to 20999 ms
     * after.
     */
    fun startHighQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateHigh) {
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdateHigh = false
                    } else {
                        sleepTime = ((Math.random() * 20 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingHigh()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingHigh() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // Drawn from [20.05, 21.05) like the other price fields. This one sends the text from
        // CommonUtils.rounded as it is, without the Double re-parse that the other fields get.
        quoteUpdate.high = CommonUtils.rounded(20.05 + Math.random(), 2).toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startHighQuote()
    }

    /**
     * Schedules one session-low update, with the same delays as the high task.
     */
    fun startLowQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateLow) {
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdateLow = false
                    } else {
                        sleepTime = ((Math.random() * 20 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingLow()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingLow() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // The low is drawn separately from the high in the same range, so a given pair of updates
        // can have the low above the high.
        quoteUpdate.low = CommonUtils.rounded(20.05 + Math.random(), 2).toDouble().toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startLowQuote()
    }

    /**
     * Schedules one opening-price update, with delays of 1000 to 2999 ms first and 1000 to 20999
     * ms after.
     */
    fun startOpenQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdateOpen) {
                        sleepTime = ((Math.random() * 2 + 1) * 1000).toInt()
                        isFirstUpdateOpen = false
                    } else {
                        sleepTime = ((Math.random() * 20 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingOpen()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingOpen() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // Each cycle draws a new open price from [20.05, 21.05), so the open keeps changing for as
        // long as the feed runs.
        quoteUpdate.open = CommonUtils.rounded(20.05 + Math.random(), 2).toDouble().toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startOpenQuote()
    }

    /**
     * Schedules one previous-close update. It is submitted first in start(), so it always gets one
     * of the five threads straight away.
     */
    fun startPrecloseQuote() {
        try {
            fixExecutor?.execute(object : Runnable {
                override fun run() {
                    val sleepTime: Int
                    if (isFirstUpdatePreclose) {
                        // The first delay is (r*3+1)*1000, which gives 1000 to 3999 ms.
                        sleepTime = ((Math.random() * 3 + 1) * 1000).toInt()
                        isFirstUpdatePreclose = false
                    } else {
                        // The repeat delay is 1000 to 6999 ms.
                        sleepTime = ((Math.random() * 6 + 1) * 1000).toInt()
                    }
                    try {
                        Thread.sleep(sleepTime.toLong())
                        quotingPreclose()
                    } catch (ie: InterruptedException) {
                    }

                }

            })
        } catch (ree: RejectedExecutionException) {
            Log.w(TAG, "RejectedExecutionException")
        }

    }

    private fun quotingPreclose() {
        val quoteUpdate = QuoteUpdate(symbol.code)
        // The previous close is drawn from [20.05, 21.05) again on every cycle, separately from
        // the open, high and low.
        quoteUpdate.preclose = CommonUtils.rounded(20.05 + Math.random(), 2).toDouble().toString()
        symbol.processQuoteUpdatePacket(quoteUpdate)
        startPrecloseQuote()
    }

    // Picks one of (strike - tick, strike, strike + tick) for the symbol, chosen by the current time.
    private fun genFakeStrike(): String? {
        var fakeStrike: String? = null
        val tickSize = java.lang.Double.parseDouble(tick)
        // currentTimeMillis is non-negative, so r is 0, 1 or 2. It picks the lower, middle or
        // upper price. Two calls in the same millisecond give the same choice.
        val r = (System.currentTimeMillis() % 3).toInt()
        if (symbol.code == "1101") {
            // Each listed code follows this pattern with its own base. For example, with tick "1"
            // and r = 2, the candidates are 45, 46 and 47 (each formatted by CommonUtils.rounded),
            // and the result is the one for 47.
            val strikePx = 46.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "1102") {
            val strikePx = 35.25
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "1103") {
            val strikePx = 13.75
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "1104") {
            val strikePx = 20.25
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "1108") {
            val strikePx = 7.87
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "1109") {
            val strikePx = 14.85
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "1110") {
            val strikePx = 13.85
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2823") {
            val strikePx = 33.15
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2881") {
            val strikePx = 53.20
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2882") {
            // This code and the next use fixed steps of 0 to +0.02 above the base, ignoring tick.
            // For example, the candidates here are 39.94, 39.95 and 39.96, and r = 1 gives 39.95.
            val strikePx = 39.94
            val s1 = CommonUtils.rounded(strikePx, 2)
            val s2 = CommonUtils.rounded(strikePx + 0.01, 2)
            val s3 = CommonUtils.rounded(strikePx + 0.02, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2884") {
            val strikePx = 27.04
            val s1 = CommonUtils.rounded(strikePx, 2)
            val s2 = CommonUtils.rounded(strikePx + 0.01, 2)
            val s3 = CommonUtils.rounded(strikePx + 0.02, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2889") {
            val strikePx = 10.50
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2890") {
            val strikePx = 11.30
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2891") {
            val strikePx = 20.30
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2892") {
            val strikePx = 20.70
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2897") {
            val strikePx = 8.24
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2302") {
            val strikePx = 8.16
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2303") {
            val strikePx = 15.85
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2329") {
            val strikePx = 9.92
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "2330") {
            val strikePx = 261.50
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "OTC00") {
            val strikePx = 134.12
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "OTC08") {
            val strikePx = 186.91
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "OTC03") {
            val strikePx = 123.94
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "OTC04") {
            val strikePx = 143.59
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "1264") {
            val strikePx = 208.0
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "1796") {
            val strikePx = 42.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "4205") {
            val strikePx = 68.50
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "4207") {
            val strikePx = 12.95
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "4303") {
            val strikePx = 29.85
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "4304") {
            val strikePx = 6.97
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "4305") {
            val strikePx = 34.85
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "8354") {
            val strikePx = 19.40
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "9997") {
            val strikePx = 64.50
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "9998") {
            val strikePx = 85.30
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "9999") {
            val strikePx = 231.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tx1806") {
            val strikePx = 10932.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tx1807") {
            val strikePx = 10683.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tx1809") {
            val strikePx = 10497.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tx1812") {
            val strikePx = 10453.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tx1903") {
            val strikePx = 10410.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "te1806") {
            val strikePx = 448.95
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "te1807") {
            val strikePx = 438.35
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "te1809") {
            val strikePx = 431.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "te1812") {
            val strikePx = 432.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "te1903") {
            val strikePx = 420.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tf1806") {
            val strikePx = 1268.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tf1807") {
            val strikePx = 1247.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tf1809") {
            val strikePx = 1229.80
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tf1812") {
            val strikePx = 1217.20
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code == "tf1903") {
            val strikePx = 1198.00
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        } else if (symbol.code!!.startsWith("txo")) {
            // Option codes get a random strike once, then keep it
            val strikePx: Double
            // Looking up the map first means the option's base is drawn only once per code on this
            // instance. Later prices stay within one tick of that base instead of jumping around.
            if (code_price_map.containsKey(symbol.code!!)) {
                strikePx = code_price_map[symbol.code!!]!!
            } else {
                // 50 + r*450 truncated gives a whole base from 50 to 499. For example, r = 0.1
                // gives 95.
                val tempStrikePx = (50 + Math.random() * (500 - 50)).toInt()
                strikePx = java.lang.Double.parseDouble(CommonUtils.rounded(tempStrikePx.toString().toDouble(), 2))
                code_price_map[symbol.code!!] = strikePx
            }

            // With tick "1" and base 95.0, the candidates are 94, 95 and 96, selected by r as in
            // the listed codes.
            val s1 = CommonUtils.rounded(strikePx - tickSize, 2)
            val s2 = CommonUtils.rounded(strikePx, 2)
            val s3 = CommonUtils.rounded(strikePx + tickSize, 2)
            fakeStrike = arrayOf(s1, s2, s3)[r]
        }
        // The result is null for any code that is neither listed above nor starts with "txo". That
        // null ends the price chain in quotingPriceUpdownVolumeTime.
        return fakeStrike
    }
}
