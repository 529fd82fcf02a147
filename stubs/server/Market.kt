// Stand-in for the app's servers' market data (not served): the sessions, ticks, five levels, deals,
// chips, margin and revenue of the stocks in StandInData, drawn once per stock from its figures with a
// generator seeded by its code, so each answer is the same for the same day. The market is closed: the
// last session is the last weekday before today (Taipei time).
package server

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Random
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sqrt

class Bar(val date: LocalDate, val open: Double, val high: Double, val low: Double, val close: Double, val volume: Long)

/** One deal of the last session; [seq] counts from 1, [time] is in epoch seconds. */
class Deal(val seq: Int, val time: Long, val price: Double, val qty: Long, val atAsk: Boolean, val bid: Double, val ask: Double)

/** One session's trading of the institutions and of the main brokers ([others]), in lots. */
class Chips(
    val date: LocalDate, val foreignBuy: Long, val foreignSell: Long, val trustBuy: Long, val trustSell: Long,
    val dealerBuy: Long, val dealerSell: Long, val others: Long
) {
    val foreignNet get() = foreignBuy - foreignSell
    val trustNet get() = trustBuy - trustSell
    val dealerNet get() = dealerBuy - dealerSell
    val institutionalNet get() = foreignNet + trustNet + dealerNet
    val majorNet get() = institutionalNet + others
}

class MarginDay(val date: LocalDate, val margin: Long, val short: Long)

object Market {
    val zone: ZoneId = ZoneId.of("Asia/Taipei")
    private const val SESSIONS = 400
    private val ymdFormat = DateTimeFormatter.ofPattern("yyyyMMdd")

    private var builtFor: LocalDate? = null
    private var cache = HashMap<String, Series>()
    private var sessions: List<LocalDate> = emptyList()

    /** The sessions held, oldest first, up to the last weekday before today. */
    val days: List<LocalDate>
        @Synchronized get() {
            val today = LocalDate.now(zone)
            if (builtFor != today) {
                builtFor = today
                cache = HashMap()
                sessions = generateSequence(today.minusDays(1)) { it.minusDays(1) }
                    .filter { it.dayOfWeek.value <= 5 }.take(SESSIONS).toList().reversed()
            }
            return sessions
        }

    val last: LocalDate get() = days.last()

    /** Changes with the last session, so a client holding it has everything. */
    val version: Int get() = ymd(last).toInt()

    fun info(code: String?): StockInfo? = (StandInData.stocks + StandInData.indices).find { it.code == code }

    @Synchronized
    fun series(code: String?): Series? {
        val days = days
        val info = info(code) ?: return null
        return cache.getOrPut(info.code) { Series(info, days) }
    }

    fun ymd(date: LocalDate): String = date.format(ymdFormat)

    /** Epoch seconds of [minute] minutes after the 09:00 open on [date]. */
    fun time(date: LocalDate, minute: Int): Long =
        date.atTime(LocalTime.of(9, 0)).plusMinutes(minute.toLong()).atZone(zone).toEpochSecond()

    fun tick(price: Double, index: Boolean = false): Double = when {
        index -> 0.01
        price < 10 -> 0.01
        price < 50 -> 0.05
        price < 100 -> 0.1
        price < 500 -> 0.5
        price < 1000 -> 1.0
        else -> 5.0
    }

    fun round(price: Double, index: Boolean = false): Double {
        val t = tick(price, index)
        return (price / t).roundToLong() * t
    }

    fun fmt(value: Double): String = String.format(Locale.US, "%.2f", value)

    fun limitUp(ref: Double, index: Boolean) = if (index) ref * 1.1 else floor(ref * 1.1 / tick(ref * 1.1)) * tick(ref * 1.1)
    fun limitDown(ref: Double, index: Boolean) =
        if (index) ref * 0.9 else kotlin.math.ceil(ref * 0.9 / tick(ref * 0.9)) * tick(ref * 0.9)
}

/** Everything the market holds on one stock or index, oldest session first. */
class Series(val info: StockInfo, days: List<LocalDate>) {
    private val index = info.isIndex
    private val rnd = Random(info.code.hashCode().toLong())
    private val sigma = info.sigma / 100

    /** Sessions adjusted for the dividend (還原). */
    val bars: List<Bar>
    /** Sessions as traded: before the ex-dividend session the prices carry the dividend. */
    val plain: List<Bar>
    val deals: List<Deal>
    val chips: List<Chips>
    val margins: List<MarginDay>

    init {
        val n = days.size
        val moves = DoubleArray(n) { (rnd.nextGaussian() * sigma + sigma * 0.04).coerceIn(-0.095, 0.095) }
        val closes = DoubleArray(n)
        closes[n - 1] = info.close
        for (i in n - 1 downTo 1) closes[i - 1] = closes[i] / (1 + moves[i])
        val list = ArrayList<Bar>()
        for (i in 0 until n) {
            val prev = if (i == 0) closes[0] / (1 + moves[0]) else closes[i - 1]
            val up = Market.limitUp(prev, index)
            val down = Market.limitDown(prev, index)
            val close = Market.round(closes[i], index).coerceIn(down, up)
            val open = Market.round(prev * (1 + rnd.nextGaussian() * sigma / 3), index).coerceIn(down, up)
            val high = Market.round(max(open, close) * (1 + abs(rnd.nextGaussian()) * sigma / 2), index).coerceIn(max(open, close), up)
            val low = Market.round(min(open, close) * (1 - abs(rnd.nextGaussian()) * sigma / 2), index).coerceIn(down, min(open, close))
            val volume = (info.lots * exp(rnd.nextGaussian() * 0.35) * (1 + 8 * abs(moves[i]))).toLong()
            list.add(Bar(days[i], open, high, low, close, volume))
        }
        deals = lastSession(list[n - 1], list[n - 2].close)
        list[n - 1] = list[n - 1].let { b ->
            Bar(b.date, b.open, max(b.open, deals.maxOf { it.price }), min(b.open, deals.minOf { it.price }), b.close, deals.sumOf { it.qty })
        }
        bars = list
        val ex = n - 120
        plain = if (info.dividend == 0.0) bars else bars.mapIndexed { i, b ->
            if (i >= ex) b else Bar(b.date, b.open + info.dividend, b.high + info.dividend, b.low + info.dividend, b.close + info.dividend, b.volume)
        }
        val lots = info.lots.toDouble()
        chips = bars.mapIndexed { i, b ->
            val r = if (i == 0) 0.0 else b.close / bars[i - 1].close - 1
            fun side(share: Double, lean: Double): Pair<Long, Long> {
                val net = (lots * (share * rnd.nextGaussian() + lean * r)).toLong()
                val buy = (lots * share * 2.5 * (1 + 0.3 * abs(rnd.nextGaussian()))).toLong() + max(net, 0)
                return buy to buy - net
            }
            val f = side(0.06, 1.5)
            val t = side(0.015, 0.4)
            val d = side(0.015, 0.3)
            Chips(b.date, f.first, f.second, t.first, t.second, d.first, d.second, (lots * (0.04 * rnd.nextGaussian() + 0.8 * r)).toLong())
        }
        var margin = lots * 1.5
        var short = lots * 0.15
        margins = bars.mapIndexed { i, b ->
            val r = if (i == 0) 0.0 else b.close / bars[i - 1].close - 1
            margin = max(0.0, margin + lots * (0.02 * rnd.nextGaussian() + 0.5 * r))
            short = max(0.0, short + lots * (0.005 * rnd.nextGaussian() - 0.1 * r))
            MarginDay(b.date, margin.toLong(), short.toLong())
        }
    }

    /** The last session's deals: a path from its open to its close, one deal a minute. */
    private fun lastSession(bar: Bar, prevClose: Double): List<Deal> {
        val up = Market.limitUp(prevClose, index)
        val down = Market.limitDown(prevClose, index)
        val walk = DoubleArray(SESSION_MINUTES + 1)
        val step = sigma / sqrt(SESSION_MINUTES.toDouble()) * bar.open
        for (k in 1..SESSION_MINUTES) walk[k] = walk[k - 1] + rnd.nextGaussian() * step
        var before = bar.open
        return (1..SESSION_MINUTES).map { k ->
            val line = bar.open + (bar.close - bar.open) * k / SESSION_MINUTES
            val price = if (k == SESSION_MINUTES) bar.close
            else Market.round(line + walk[k] - walk[SESSION_MINUTES] * k / SESSION_MINUTES, index).coerceIn(down, up)
            val atAsk = price > before || (price == before && rnd.nextBoolean())
            before = price
            val t = Market.tick(price, index)
            val qty = max(1L, (info.lots.toDouble() / SESSION_MINUTES * exp(rnd.nextGaussian() * 0.8)).toLong())
            Deal(k, Market.time(bar.date, k), price, qty, atAsk, if (atAsk) price - t else price, if (atAsk) price else price + t)
        }
    }

    val lastBar get() = bars.last()
    val prevClose get() = bars[bars.size - 2].close
    val limitUp get() = Market.limitUp(prevClose, index)
    val limitDown get() = Market.limitDown(prevClose, index)

    /** The five bid and ask levels left after the last deal: (price, lots), best first. */
    fun levels(): Pair<List<Pair<Double, Long>>, List<Pair<Double, Long>>> {
        val d = deals.last()
        val r = Random(info.code.hashCode() * 7L)
        val t = Market.tick(d.price, index)
        val bids = (0 until 5).map { d.bid - it * t to 1 + (info.lots / 400.0 * (1 + 3 * r.nextDouble())).toLong() }
        val asks = (0 until 5).map { d.ask + it * t to 1 + (info.lots / 400.0 * (1 + 3 * r.nextDouble())).toLong() }
        return bids to asks
    }

    fun ma(days: Int, at: Int = bars.size - 1): Double = bars.subList(max(0, at - days + 1), at + 1).map { it.close }.average()

    /** Net lots a brokerage branch traded in the stock on session [at]. */
    fun branchNet(branch: String, at: Int = bars.size - 1): Long =
        (info.lots * 0.01 * Random((info.code + branch + at).hashCode().toLong()).nextGaussian()).toLong()

    /** Monthly revenue (million NT$), oldest first, for the 48 months before the last session's month. */
    fun revenue(): List<Pair<java.time.YearMonth, Double>> {
        val r = Random(info.code.hashCode() * 13L)
        val end = java.time.YearMonth.from(Market.last).minusMonths(1)
        return (47 downTo 0).map { back ->
            val month = end.minusMonths(back.toLong())
            month to info.revenue * (1 + 0.004 * (47 - back)) * (1 + 0.08 * kotlin.math.sin(month.monthValue / 2.0) + 0.05 * r.nextGaussian())
        }
    }
}

private const val SESSION_MINUTES = 270
