// Stand-in for the app's servers' monitors (盯盤條件, not served): each member's monitor conditions and
// the notifications they raise (BoringChan.ashx), checked against Market's last session whenever one is
// saved or switched on and when the notifications are listed; plus the notice subscriptions (CMService.asmx).
package server

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.TimeZone

class MonitorRecord(val id: Long, var strategyId: Int, var commKey: String, var params: Map<String, String>, var active: Boolean = true) {
    /** What the last notification was raised for (session and settings), so it is raised once. */
    var notifiedFor: String? = null
}

class Push(val id: Long, val title: String, val description: String, val time: Long, val strategyId: Int, val commKey: String, val conditionId: Long)

class Monitors(private val members: Members) {
    private var nextCondition = 1L
    private var nextPush = 1L

    fun register(routes: MutableMap<String, (Call) -> Any?>) {
        val boring = "boringchanservice/ashx/boringchan.ashx"
        routes["$boring#getconditionlist"] = { c ->
            val m = members.auth(c)
            val full = m.monitors.count { it.active } >= limit(m)
            // Description: "name(code)-what"; the app's list shows what follows the first '-'
            mapOf("Conditions" to m.monitors.map { r ->
                mapOf("ConditionId" to r.id, "StrategyId" to r.strategyId, "StrategyType" to type(r), "CommKey" to r.commKey,
                    "CommName" to (Market.info(r.commKey)?.name ?: r.commKey), "Description" to "${Market.info(r.commKey)?.name ?: r.commKey}(${r.commKey})-${describe(r)}", "IsActive" to r.active,
                    "HasReachedLimitation" to (!r.active && full))
            })
        }
        routes["$boring#getconditiondetail"] = { c ->
            val r = record(members.auth(c), c.long("conditionId")) ?: throw Bad("no such condition")
            val detail = linkedMapOf<String, Any>("CommKey" to r.commKey)
            r.params.forEach { (k, v) -> detail[FIELDS.getValue(k)] = v }
            mapOf("Conditions" to detail)
        }
        routes["$boring#addormodifyconditions"] = { c ->
            val m = members.auth(c)
            val id = c.long("conditionId")
            val strategy = c.int("strategyId")
            val needed = NEEDS[strategy] ?: throw Bad("unknown strategyId $strategy")
            val params = needed.associateWith { c.need(it) }
            needed.filter { it != "buyDate" && it != "brokerageId" }.forEach { if (c.need(it).toDoubleOrNull() == null) throw Bad("$it is not a number") }
            val code = c.need("commkey")
            val old = if (id == 0L) null else record(m, id)
            when {
                Market.info(code)?.isIndex != false -> fail("查無此商品")
                id != 0L && old == null -> fail("查無此條件")
                old == null && m.monitors.count { it.active } >= limit(m) -> fail(LIMIT)
                else -> {
                    val r = old ?: MonitorRecord(nextCondition++, strategy, code, params).also { m.monitors.add(it) }
                    r.strategyId = strategy; r.commKey = code; r.params = params
                    check(m, r)
                    mapOf("IsSuccess" to true)
                }
            }
        }
        routes["$boring#activecondition"] = { c ->
            val m = members.auth(c)
            val r = record(m, c.long("conditionId"))
            val on = c.flag("isActive")
            when {
                r == null -> fail("查無此條件")
                on && !r.active && m.monitors.count { it.active } >= limit(m) -> fail(LIMIT)
                else -> { r.active = on; if (on) check(m, r); mapOf("IsSuccess" to true) }
            }
        }
        routes["$boring#deletecondition"] = { c ->
            val m = members.auth(c)
            if (m.monitors.removeIf { it.id == c.long("conditionId") }) mapOf("IsSuccess" to true) else fail("查無此條件")
        }
        routes["$boring#getwebpushlist"] = { c ->
            val m = members.auth(c)
            m.monitors.filter { it.active }.forEach { check(m, it) }
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").apply { timeZone = TimeZone.getTimeZone(Market.zone) }
            mapOf("PushSet" to m.pushes.sortedByDescending { it.time }.map {
                mapOf("PushingId" to it.id, "Title" to it.title, "Description" to it.description, "EeventTime" to format.format(Date(it.time * 1000)),
                    "StrategyId" to it.strategyId, "Commkey" to it.commKey, "ConditionId" to it.conditionId)
            })
        }
        routes["$boring#deletewebpush"] = { c ->
            val m = members.auth(c)
            val ids = c.csv("pushIds").map { it.toLongOrNull() ?: throw Bad("pushIds is not a list of numbers") }.ifEmpty { throw Bad("missing pushIds") }
            if (m.pushes.removeIf { it.id in ids }) mapOf("IsSuccess" to true) else fail("查無此通知")
        }

        routes["cm-service/cmservice.asmx/getappnoticeinjson"] = { c ->
            val m = byPk(c)
            StandInData.noticeItems.map { (sub, name) -> mapOf("AppId" to c.long("appId"), "AppSubcategory" to sub, "ItemName" to name, "IsSubscribed" to (m.notices[sub] ?: true)) }
        }
        routes["cm-service/cmservice.asmx/setappnoticesubscriptioninjson"] = { c ->
            val m = byPk(c)
            val sub = c.int("subcategory")
            if (StandInData.noticeItems.none { it.first == sub }) mapOf("Result" to 0, "ErrorMsg" to "查無此通知項目")
            else { m.notices[sub] = c.flag("isSubscribed"); mapOf("Result" to 1, "ErrorMsg" to "") }
        }
    }

    private fun byPk(c: Call) = members.all.find { it.pk == c.int("memberPk") } ?: throw Bad("unknown memberPk")

    private fun record(m: Member, id: Long) = m.monitors.find { it.id == id }

    private fun fail(message: String) = mapOf("Error" to message)

    private fun limit(m: Member) = if (m.isPaid) 30 else 3

    /** 1 = watching for a rise (more than, up, long, buy), 2 = for a fall. */
    private fun type(r: MonitorRecord): Int {
        val p = r.params
        val down = when (r.strategyId) {
            1, 3, 4, 7, 8 -> p["operator"]!!.toInt() >= 2
            2 -> p["upOrDown"] == "1"
            5 -> p["direction"] == "0"
            9 -> p["priceFlag"] == "0"
            10 -> p["breakHighOrLow"] == "1"
            in 11..15 -> p["buyOrSellOver"] == "2"
            else -> false
        }
        return if (down) 2 else 1
    }

    private fun op(operator: String?) = listOf("≥", ">", "<", "≤")[operator!!.toInt().coerceIn(0, 3)]

    private fun meets(x: Double, y: Double, operator: String?) = when (operator!!.toInt()) {
        0 -> x >= y; 1 -> x > y; 2 -> x < y; else -> x <= y
    }

    private fun describe(r: MonitorRecord): String {
        val p = r.params
        val days = { n: String? -> if (n == "0") "當日" else "${n}日" }
        return when (r.strategyId) {
            1 -> "成交價 ${op(p["operator"])} ${p["dealPrice"]}"
            2 -> "自 ${p["dealPrice"]} ${if (p["upOrDown"] == "0") "上漲" else "下跌"} ${p["quoteChange"]}%"
            3 -> "成交價 ${op(p["operator"])} ${if (p["period"] == "24") "日" else "5分"}K ${p["ma"]}MA"
            4 -> "成交價 ${op(p["operator"])} ${days(p["range"])}${if (p["maxOrMinPr"] == "0") "最高" else "最低"}價"
            5 -> "${if (p["direction"] == "0") "多單" else "空單"}自 ${p["buyDate"]!!.take(10).replace('-', '/')} 回檔 ${p["percentage"]}%"
            6 -> "單筆成交 ≥ ${p["quantity"]} 張"
            7 -> "委買一檔 ${op(p["operator"])} ${p["quantity"]} 張"
            8 -> "委賣一檔 ${op(p["operator"])} ${p["quantity"]} 張"
            9 -> "單筆${if (p["priceFlag"] == "1") "外盤" else "內盤"}成交金額 ≥ ${p["totalPr"]}"
            10 -> "突破${days(p["range"])}${if (p["breakHighOrLow"] == "0") "新高" else "新低"}"
            else -> listOf("主力", "外資", "投信", "自營商", "分點 ${p["brokerageId"]}")[r.strategyId - 11] +
                "${if (p["buyOrSellOver"] == "1") "買超" else "賣超"} ≥ ${p["quantity"]} 張"
        }
    }

    /** Raises [r]'s notification once for the last session if its data meets the condition. */
    private fun check(m: Member, r: MonitorRecord) {
        val key = "${Market.version}|${r.strategyId}|${r.commKey}|${r.params}"
        if (r.notifiedFor == key) return
        val s = Market.series(r.commKey) ?: return
        val (time, what) = evaluate(s, r) ?: return
        r.notifiedFor = key
        m.pushes.add(Push(nextPush++, "${s.info.name}(${s.info.code}) ${describe(r)}", what, time, r.strategyId, r.commKey, r.id))
    }

    /** When (epoch seconds) and how the last session met [r], or null if it did not. */
    private fun evaluate(s: Series, r: MonitorRecord): Pair<Long, String>? {
        val p = r.params
        val deals = s.deals
        val i = s.bars.size - 1
        val close = deals.last().time
        fun hit(d: Deal?, text: String) = d?.let { it.time to "${clock(it.time)} 成交價 ${Market.fmt(it.price)}，$text" }
        fun num(k: String) = p[k]!!.toDouble()
        fun extreme(range: Int, high: Boolean, beforeDeal: Deal): Double {
            val earlier = if (range == 0) deals.filter { it.seq < beforeDeal.seq }.map { it.price }.ifEmpty { listOf(s.lastBar.open) }
            else s.bars.subList(i - range, i).map { if (high) it.high else it.low }
            return if (high) earlier.maxOrNull()!! else earlier.minOrNull()!!
        }
        return when (r.strategyId) {
            1 -> hit(deals.firstOrNull { meets(it.price, num("dealPrice"), p["operator"]) }, describe(r))
            2 -> {
                val up = p["upOrDown"] == "0"
                val target = num("dealPrice") * (1 + (if (up) 1 else -1) * num("quoteChange") / 100)
                hit(deals.firstOrNull { if (up) it.price >= target else it.price <= target }, "達到 ${Market.fmt(target)}")
            }
            3 -> if (p["period"] == "24") {
                val ma = s.ma(num("ma").toInt())
                if (meets(s.lastBar.close, ma, p["operator"])) close to "收盤價 ${Market.fmt(s.lastBar.close)}，日K ${p["ma"]}MA ${Market.fmt(ma)}" else null
            } else {
                val closes = deals.chunked(5).map { it.last() }
                val n = num("ma").toInt()
                closes.indices.drop(n - 1).map { closes[it] to closes.subList(it - n + 1, it + 1).map { d -> d.price }.average() }
                    .firstOrNull { (d, ma) -> meets(d.price, ma, p["operator"]) }
                    ?.let { (d, ma) -> d.time to "${clock(d.time)} 5分K收 ${Market.fmt(d.price)}，${p["ma"]}MA ${Market.fmt(ma)}" }
            }
            4 -> {
                val range = num("range").toInt().coerceAtLeast(1)
                val ref = extreme(range, p["maxOrMinPr"] == "0", deals.first())
                hit(deals.firstOrNull { meets(it.price, ref, p["operator"]) }, "${describe(r)} ${Market.fmt(ref)}")
            }
            5 -> {
                val from = LocalDate.parse(p["buyDate"]!!.take(10))
                val long = p["direction"] == "0"
                if (from.isAfter(Market.last)) return null
                val held = s.bars.dropLast(1).filter { !it.date.isBefore(from) }.map { it.close }
                var extreme = if (held.isEmpty()) deals.first().price else if (long) held.maxOrNull()!! else held.minOrNull()!!
                val pct = num("percentage") / 100
                deals.firstOrNull { d ->
                    extreme = if (long) maxOf(extreme, d.price) else minOf(extreme, d.price)
                    if (long) d.price <= extreme * (1 - pct) else d.price >= extreme * (1 + pct)
                }?.let { d -> d.time to "${clock(d.time)} 成交價 ${Market.fmt(d.price)}，自 ${Market.fmt(extreme)} 回檔 ${p["percentage"]}%" }
            }
            6 -> deals.firstOrNull { it.qty >= num("quantity") }?.let { it.time to "${clock(it.time)} 單筆成交 ${it.qty} 張" }
            7, 8 -> {
                val level = s.levels().let { if (r.strategyId == 7) it.first[0] else it.second[0] }
                if (meets(level.second.toDouble(), num("quantity"), p["operator"])) close to "${if (r.strategyId == 7) "委買" else "委賣"}一檔 ${level.second} 張" else null
            }
            9 -> deals.firstOrNull { it.atAsk == (p["priceFlag"] == "1") && it.price * it.qty * 1000 >= num("totalPr") }
                ?.let { it.time to "${clock(it.time)} 成交 ${it.qty} 張，金額 ${(it.price * it.qty * 1000).toLong()}" }
            10 -> {
                val high = p["breakHighOrLow"] == "0"
                val range = num("range").toInt()
                hit(deals.firstOrNull { d -> extreme(range, high, d).let { if (high) d.price > it else d.price < it } }, describe(r))
            }
            else -> {
                val chips = s.chips[i]
                val net = when (r.strategyId) {
                    11 -> chips.majorNet; 12 -> chips.foreignNet; 13 -> chips.trustNet; 14 -> chips.dealerNet
                    else -> s.branchNet(p["brokerageId"]!!)
                }
                val q = num("quantity")
                if (if (p["buyOrSellOver"] == "1") net >= q else net <= -q) close to "${describe(r).substringBefore(' ')} ${kotlin.math.abs(net)} 張" else null
            }
        }
    }

    private fun clock(seconds: Long) = SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone(Market.zone) }.format(Date(seconds * 1000))

    companion object {
        private const val LIMIT = "該會員的啟用條件數量已達上限。"

        /** The settings each strategy is saved with, by its request names. */
        private val NEEDS = mapOf(
            1 to listOf("operator", "dealPrice"), 2 to listOf("upOrDown", "dealPrice", "quoteChange"),
            3 to listOf("operator", "period", "ma"), 4 to listOf("operator", "range", "maxOrMinPr"),
            5 to listOf("direction", "buyDate", "percentage"), 6 to listOf("quantity"), 7 to listOf("operator", "quantity"),
            8 to listOf("operator", "quantity"), 9 to listOf("totalPr", "priceFlag"), 10 to listOf("range", "breakHighOrLow"),
            11 to listOf("quantity", "buyOrSellOver"), 12 to listOf("quantity", "buyOrSellOver"), 13 to listOf("quantity", "buyOrSellOver"),
            14 to listOf("quantity", "buyOrSellOver"), 15 to listOf("quantity", "brokerageId", "buyOrSellOver")
        )

        /** Request name to the name the detail answers with. */
        private val FIELDS = mapOf(
            "operator" to "Operator", "dealPrice" to "DealPrice", "upOrDown" to "UpOrDown", "quoteChange" to "QuoteChange",
            "period" to "Period", "ma" to "Ma", "range" to "Range", "maxOrMinPr" to "MaxOrMinPr", "direction" to "Direction",
            "buyDate" to "BuyDate", "percentage" to "Percentage", "quantity" to "Quantity", "totalPr" to "TotalPr",
            "priceFlag" to "PriceFlag", "breakHighOrLow" to "BreakHighOrLow", "brokerageId" to "BrokerageId", "buyOrSellOver" to "buyOrSellOver"
        )
    }
}
