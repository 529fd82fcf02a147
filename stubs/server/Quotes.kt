// Stand-in for the app's servers' quote and screening services (not served): ticks and stock detail
// (InstantTrading.ashx), the DtNo tables (GetDtnoData.ashx, RealTimeAfterMarket Dtno), the long/short
// condition screening (BoringChan.ashx), deals, stock search and hot searches, all computed from Market.
package server

class Quotes(private val members: Members) {

    fun register(routes: MutableMap<String, (Call) -> Any?>) {
        val trading = "mobileservice/ashx/instanttrading/instanttrading.ashx"
        routes["$trading#getnewtickinfo"] = { c ->
            members.auth(c)
            val codes = c.csv("commkeys").ifEmpty { throw Bad("missing commkeys") }
            val sent = c.csv("statusCodes")
            val ticks = codes.mapIndexedNotNull { i, code ->
                Market.series(code)?.takeIf { sent.getOrNull(i) != Market.version.toString() }?.let { tick(it) }
            }
            mapOf("IsMarketClosed" to true, "IsSuccess" to true, "ResponseCode" to 0, "ResponseMsg" to "", "TickInfoSet" to ticks)
        }
        routes["$trading#getindextickinfo"] = { c ->
            members.auth(c)
            val codes = c.csv("commkeys").ifEmpty { throw Bad("missing commkeys") }
            val sent = c.csv("statusCodes")
            val ticks = codes.mapIndexedNotNull { i, code ->
                Market.series(code)?.takeIf { it.info.isIndex && sent.getOrNull(i) != Market.version.toString() }?.let { indexTick(it) }
            }
            mapOf("IsMarketClosed" to true, "TickInfoSet" to ticks)
        }
        routes["$trading#getstockinstantdata"] = { c ->
            members.auth(c)
            val code = c.need("commkey")
            val s = Market.series(code)
            if (s == null) mapOf("Commkey" to code, "IsCloseMarket" to true, "IsSuccess" to false, "ResponseCode" to 2, "StatusCode" to 0)
            else detail(s, c.p("statusCodes") != Market.version.toString())
        }

        routes["mobileservice/ashx/getdtnodata.ashx#getdtnodata"] = { c -> dtno(c.long("DtNo"), params(c)) }
        // The pick stock targets: the listed stocks and those with stock futures, day trade or warrants.
        routes["cmportal/api/pickstock/gettarget"] = { c ->
            members.auth(c)
            val codes = { keep: (StockInfo) -> Boolean -> StandInData.stocks.filter(keep).map { it.code } }
            mapOf("TseAndOtc" to codes { true }, "StockFutures" to codes { it.future }, "DayTrade" to codes { it.dayTrade },
                "IssuanceOfWarrants" to codes { it.warrant }, "IssuanceOfConvertibleBonds" to emptyList<String>())
        }

        val boring = "boringchanservice/ashx/boringchan.ashx"
        routes["$boring#getboringconditionbull"] = { c -> screen(c, true) }
        routes["$boring#getboringconditionbear"] = { c -> screen(c, false) }

        routes["mobileservice/ashx/customergroup/customgroup.ashx#searchstock"] = { c ->
            search(c.p("Querykey").orEmpty()).map { mapOf("Key" to it.code, "Value" to it.name) }
        }
        val after = "realtimeaftermarket/api/"
        routes["${after}search/tw"] = { c -> search(c.p("QueryKey").orEmpty()).map { mapOf("Key" to it.code, "Value" to it.name, "MarketType" to it.market) } }
        routes["${after}search/us"] = { c ->
            val key = c.p("QueryKey").orEmpty()
            StandInData.usStocks.filter { key.isNotEmpty() && (it[0].startsWith(key, true) || it[1].contains(key)) }
                .map { mapOf("Key" to it[0], "Value" to it[1], "MarketType" to 3) }
        }
        routes["${after}dtno/query"] = { c ->
            members.auth(c)
            val table = table(c.long("DtNo"))
            val query = c.p("Query").orEmpty()
            val rows = table.second.filter { row -> query.isEmpty() || row.take(4).any { it.contains(query, true) } }
            val limit = c.intOr("Limit", 0)
            mapOf("Title" to table.first, "Data" to if (limit > 0) rows.take(limit) else rows)
        }
        routes["${after}dtno/get"] = { c -> members.auth(c); table(c.long("DtNo")).let { mapOf("Title" to it.first, "Data" to it.second) } }
        routes["${after}dealdetail/get"] = { c ->
            members.auth(c)
            val s = Market.series(c.need("CommKey")) ?: throw Bad("unknown CommKey")
            val timeCode = c.intOr("TimeCode", 0)
            val page = s.deals.filter { timeCode == 0 || it.seq < timeCode }.takeLast(c.intOr("PerReturnCode", 50).coerceIn(1, 500)).reversed()
            mapOf("TimeCode" to (page.lastOrNull()?.seq ?: 1), "DealInfoSet" to page.map {
                mapOf("BuyPrice" to it.bid, "SellPrice" to it.ask, "TradePrice" to it.price, "TickTime" to it.time, "TickQuantity" to it.qty)
            })
        }
        routes["mobileoceanservice/api/stock/getpopularstocks"] = { c ->
            members.auth(c)
            val hot = StandInData.stocks.filter { it.rank > 0 }.sortedBy { it.rank }.take(c.intOr("Rank", 6))
            mapOf("Stocks" to hot.map { mapOf("Key" to it.code, "Name" to it.name, "Ranking" to it.rank) },
                "UpdatedInSeconds" to 600)
        }
    }

    private fun search(key: String): List<StockInfo> =
        if (key.isBlank()) emptyList() else StandInData.stocks.filter { it.code.startsWith(key) || it.name.contains(key) }

    private fun tick(s: Series): Map<String, Any> {
        val b = s.lastBar
        val d = s.deals.last()
        val ref = s.prevClose
        return mapOf(
            "Commkey" to s.info.code, "DealPrice" to Market.fmt(b.close), "RefPrice" to Market.fmt(ref),
            "PriceChange" to Market.fmt(b.close - ref), "QuoteChange" to Market.fmt((b.close / ref - 1) * 100),
            "TotalVolume" to b.volume.toString(), "SingleVolume" to d.qty.toString(), "LimitDown" to Market.fmt(s.limitDown),
            "LimitUp" to Market.fmt(s.limitUp), "StatusCode" to Market.version.toString(), "PackageDataType" to "1", "TickTime" to d.time,
            "BuyOrSell" to if (d.atAsk) "1" else "0", "OpenPrice" to Market.fmt(b.open), "HighestPrice" to Market.fmt(b.high),
            "LowestPrice" to Market.fmt(b.low), "InvestorStatus" to "0"
        )
    }

    /** An index's last session (QuoteChange in points), with the deal value and the up/down counts of its market's stocks. */
    private fun indexTick(s: Series): Map<String, Any> {
        val b = s.lastBar
        val market = if (s.info.code == "TWA00") StockInfo.TSE else StockInfo.OTC
        val stocks = StandInData.stocks.filter { it.market == market }.map { Market.series(it.code)!! }
        fun value(at: (Series) -> Bar) = stocks.sumOf { at(it).let { bar -> bar.close * bar.volume * 1000 } }.toLong()
        return mapOf(
            "Commkey" to s.info.code, "StatusCode" to Market.version, "IsSuccess" to true, "ResponseCode" to 0,
            "OpenPr" to b.open, "HighPr" to b.high, "LowPr" to b.low, "RefPr" to s.prevClose, "SalePr" to b.close,
            "QuoteChange" to Market.fmt(b.close - s.prevClose).toDouble(),
            "TotalVolume" to value { it.lastBar }, "PreTotalVolume" to value { it.bars[it.bars.size - 2] },
            "UpQty" to stocks.count { it.lastBar.close > it.prevClose }, "DownQty" to stocks.count { it.lastBar.close < it.prevClose },
            "CeilQty" to stocks.count { it.lastBar.close >= it.limitUp }, "FloorQty" to stocks.count { it.lastBar.close <= it.limitDown },
            // Each minute's deal value (NT$) of the market's stocks, as TotalVolume is
            "ChartData" to s.deals.mapIndexed { k, it -> mapOf("ClosePrice" to it.price, "OpenPrice" to it.price, "HighestPrice" to it.price,
                "LowestPrice" to it.price, "Time" to it.time, "Volumn" to stocks.sumOf { st -> st.deals[k].let { d -> d.price * d.qty * 1000 } }.toLong()) }
        )
    }

    /** The stock's detail; [full] = the client lacks this version, so quote, levels and minutes are sent. */
    private fun detail(s: Series, full: Boolean): Map<String, Any> {
        val b = s.lastBar
        val d = s.deals.last()
        val answer = linkedMapOf<String, Any>(
            "ResponseCode" to 0, "IsSuccess" to true, "PackageDataType" to 1, "IsCloseMarket" to true,
            "StatusCode" to Market.version, "Commkey" to s.info.code, "MarketTime" to d.time
        )
        if (!full) return answer
        val ref = s.prevClose
        answer += mapOf(
            "OpenPrice" to Market.fmt(b.open), "CeilingPrice" to Market.fmt(b.high), "ClosePrice" to Market.fmt(b.close),
            "PrevClose" to Market.fmt(ref), "LowestPrice" to Market.fmt(b.low), "QuoteChange" to Market.fmt((b.close / ref - 1) * 100),
            "PriceChange" to Market.fmt(b.close - ref), "TickQty" to d.qty.toString(), "TotalQty" to b.volume.toString(),
            "BidQty" to s.deals.filter { !it.atAsk }.sumOf { it.qty }.toString(), "AskQty" to s.deals.filter { it.atAsk }.sumOf { it.qty }.toString(),
            "BuyOrSell" to if (d.atAsk) "1" else "0", "RefPrice" to Market.fmt(ref), "LimitDown" to Market.fmt(s.limitDown),
            "LimitUp" to Market.fmt(s.limitUp)
        )
        if (!s.info.isIndex) {
            val (bids, asks) = s.levels()
            for (k in 1..5) {
                answer["BuyPr$k"] = Market.fmt(bids[k - 1].first); answer["BuyQty$k"] = bids[k - 1].second.toString()
                answer["SellPr$k"] = Market.fmt(asks[k - 1].first); answer["SellQty$k"] = asks[k - 1].second.toString()
            }
        }
        var amount = 0.0
        var volume = 0L
        answer["ChartData"] = s.deals.map {
            amount += it.price * it.qty; volume += it.qty
            val p = Market.fmt(it.price)
            mapOf("ClosePrice" to p, "OpenPrice" to p, "HighestPrice" to p, "LowestPrice" to p,
                "AveragePrice" to Market.fmt(amount / volume), "Time" to it.time.toString(), "Volumn" to it.qty.toString())
        }
        return answer
    }

    /** The ParamStr settings (`Key=Value;…`) with the plain parameters beside them. */
    private fun params(c: Call): Map<String, String> {
        val map = java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        c.p("ParamStr").orEmpty().split(';').filter { it.contains('=') }.forEach { map[it.substringBefore('=')] = it.substringAfter('=') }
        c.p("AssignID")?.takeIf { it.isNotEmpty() }?.let { map.putIfAbsent("AssignID", it) }
        return map
    }

    private fun dtno(dtNo: Long, p: Map<String, String>): Map<String, Any> {
        fun stock() = Market.series(p["AssignID"]) ?: throw Bad("unknown AssignID ${p["AssignID"]}")
        val range = p["DTRange"]?.toIntOrNull() ?: 20
        val ymd = Market::ymd
        val f = Market::fmt
        return when (dtNo) {
            // The data set holds the dealers as one; a third of their net is sent as hedging.
            4029982L -> stock().let { s ->
                rows(listOf("日期", "外資", "投信", "自營商", "自營避險"), s.chips.reversed().take(range).map {
                    val hedging = it.dealerNet / 3
                    listOf(ymd(it.date), it.foreignNet, it.trustNet, it.dealerNet - hedging, hedging).map(Any::toString)
                })
            }
            // Big investors are the main brokers ([Chips.others]); small investors take the other side of the main force.
            4160819L -> stock().let { s ->
                rows(listOf("日期", "代號", "名稱", "主力5日均", "主力買賣超", "主力買進", "主力賣出", "收盤價", "主力", "法人", "大戶", "散戶"),
                    s.bars.indices.reversed().take(range).map { i ->
                    val ch = s.chips[i]
                    val avg5 = s.chips.subList(maxOf(0, i - 4), i + 1).map { it.majorNet }.average()
                    val buy = ch.foreignBuy + ch.trustBuy + ch.dealerBuy + maxOf(ch.others, 0)
                    listOf(ymd(ch.date), s.info.code, s.info.name, f(avg5), ch.majorNet.toString(), buy.toString(), (buy - ch.majorNet).toString(),
                        f(s.bars[i].close)) + listOf(ch.majorNet, ch.institutionalNet, ch.others, -ch.majorNet).map(Any::toString)
                })
            }
            // The data set holds no day trades, so the day-trade ratio is blank.
            4030055L -> stock().let { s ->
                rows(listOf("日期", "融資增減", "融資餘額", "融券增減", "融券餘額", "券資比", "當沖率"), s.margins.indices.reversed().take(range).map { i ->
                    val m = s.margins[i]; val before = s.margins[maxOf(0, i - 1)]
                    listOf(ymd(m.date), (m.margin - before.margin).toString(), m.margin.toString(), (m.short - before.short).toString(), m.short.toString(),
                        f(m.short * 100.0 / m.margin), "")
                })
            }
            4172860L -> stock().let { s ->
                val months = s.revenue()
                rows(listOf("年月", "營收", "月增率", "年增率", "累計年增率"), (24 until months.size).reversed().map { i ->
                    val (month, rev) = months[i]
                    val sum = months.subList(i - month.monthValue + 1, i + 1).sumOf { it.second }
                    val sumBefore = months.subList(i - 12 - month.monthValue + 1, i - 11).sumOf { it.second }
                    listOf(month.toString().replace("-", ""), f(rev), f((rev / months[i - 1].second - 1) * 100), f((rev / months[i - 12].second - 1) * 100),
                        f((sum / sumBefore - 1) * 100))
                })
            }
            2257170L, 2335406L, 4135492L, 4135389L -> stock().let { s ->
                val bars = if (dtNo == 4135492L || dtNo == 4135389L) s.bars else s.plain
                if (dtNo == 2335406L || dtNo == 4135389L) kRows(weeks(bars), weekChips(s.chips), range) else kRows(bars, s.chips, range)
            }
            8746810L -> stock().let { s -> kRows(weeks(s.bars), weekChips(s.chips), range) }
            8746809L -> stock().let { s ->
                rows(listOf("日期", "開盤價", "最高價", "最低價", "收盤價", "成交量", "外資未平倉", "外資買賣超", "自營商小台未平倉", "投信小台未平倉",
                    "外資小台未平倉", "散戶小台未平倉", "成交金額"), s.bars.indices.reversed().take(range).map { i ->
                    val b = s.bars[i]; val ch = s.chips[i]
                    listOf(ymd(b.date), f(b.open), f(b.high), f(b.low), f(b.close), b.volume.toString(), (ch.foreignBuy * 3).toString(),
                        ch.foreignNet.toString(), (ch.dealerNet / 5).toString(), (ch.trustNet / 5).toString(), (ch.foreignNet / 4).toString(),
                        (-(ch.institutionalNet) / 3).toString(), f(b.close * b.volume / 1e5))
                })
            }
            // Each stock's kinds (cells 25-30: option, ETF, warrant, stock, BDR, DDR), then (cells 31-44) the main
            // force's share of the volume over 1, 5, 10, 20 and 60 sessions, the trusts' and the foreigners' net of
            // 1 and 10 sessions, the PE, the last month's revenue growth on the year and year to date, the capital
            // and the green-forest flag. The data set holds no securities-lending figures, EPS or green-forest
            // signals, so cells 2-24, the PE and the flag stay blank or "0".
            3750389L -> rows(listOf("股票代號", "股票名稱"), StandInData.stocks.map {
                val s = Market.series(it.code)!!
                fun scr(n: Int) = f(s.chips.takeLast(n).sumOf { c -> c.majorNet } * 100.0 / s.bars.takeLast(n).sumOf { b -> b.volume })
                val months = s.revenue()
                val last = months.last().first
                val yearToDate = months.takeLast(last.monthValue).sumOf { m -> m.second }
                val yearBefore = months.dropLast(12).takeLast(last.monthValue).sumOf { m -> m.second }
                listOf(it.code, it.name) + List(23) { "" } + listOf("0", "0", if (it.warrant) "1" else "0", "1", "0", "0") +
                    listOf(1, 5, 10, 20, 60).map(::scr) +
                    listOf(s.chips.last().trustNet, s.chips.takeLast(10).sumOf { c -> c.trustNet },
                        s.chips.last().foreignNet, s.chips.takeLast(10).sumOf { c -> c.foreignNet }).map(Any::toString) +
                    listOf("", f((months.last().second / months[months.size - 13].second - 1) * 100), f((yearToDate / yearBefore - 1) * 100),
                        f(it.capital), "0")
            })
            1879179L, 1879152L, 2329757L -> rows(listOf("股票代號", "股票名稱"), StandInData.stocks.filter {
                when (dtNo) { 1879179L -> it.future; 1879152L -> it.warrant; else -> it.dayTrade }
            }.map { listOf(it.code, it.name) })
            else -> throw Bad("unknown DtNo $dtNo")
        }
    }

    private fun rows(title: List<String>, data: List<List<String>>) = mapOf("Title" to title, "Data" to data)

    /**
     * K rows, newest first: date, open, high, low, close, change %, volume, amount (億), the foreign, trust, dealer and
     * institutional net and the main force's net (lots, the 法人 and 主力 sub-charts), then blanks to 20 columns.
     */
    private fun kRows(bars: List<Bar>, chips: List<Chips>, range: Int) = rows(
        listOf("日期", "開盤價", "最高價", "最低價", "收盤價", "漲幅(%)", "成交量", "成交金額(億)", "外資買賣超", "投信買賣超", "自營商買賣超",
            "法人買賣超", "主力買賣超") + List(7) { "" },
        bars.indices.reversed().take(range).map { i ->
            val b = bars[i]
            val c = chips[i]
            val before = if (i == 0) b.open else bars[i - 1].close
            listOf(Market.ymd(b.date), Market.fmt(b.open), Market.fmt(b.high), Market.fmt(b.low), Market.fmt(b.close),
                Market.fmt((b.close / before - 1) * 100), b.volume.toString(), Market.fmt(b.close * b.volume * 1000 / 1e8)) +
                listOf(c.foreignNet, c.trustNet, c.dealerNet, c.institutionalNet, c.majorNet).map(Long::toString) + List(7) { "" }
        })

    /** Sessions gathered by week (Monday to Friday), each dated by its last session. */
    private fun weeks(bars: List<Bar>): List<Bar> = bars.groupBy { it.date.minusDays(it.date.dayOfWeek.value - 1L) }.values.map { w ->
        Bar(w.last().date, w.first().open, w.maxOf { it.high }, w.minOf { it.low }, w.last().close, w.sumOf { it.volume })
    }

    /** The chips gathered by week as [weeks] gathers the sessions. */
    private fun weekChips(chips: List<Chips>): List<Chips> = chips.groupBy { it.date.minusDays(it.date.dayOfWeek.value - 1L) }.values.map { w ->
        Chips(w.last().date, w.sumOf { it.foreignBuy }, w.sumOf { it.foreignSell }, w.sumOf { it.trustBuy }, w.sumOf { it.trustSell },
            w.sumOf { it.dealerBuy }, w.sumOf { it.dealerSell }, w.sumOf { it.others })
    }

    /** The backend2 DtNo tables, by their titles. */
    private fun table(dtNo: Long): Pair<List<String>, List<List<String>>> = when (dtNo) {
        4210983L -> listOf("股票代號", "股票名稱", "產業別", "市場別") to StandInData.stocks.map { listOf(it.code, it.name, it.industry, it.market.toString()) }
        13161423L -> listOf("日期", "市場別", "股票代號", "股票名稱", "成交量") to StandInData.stocks.map {
            val s = Market.series(it.code)!!
            listOf(Market.ymd(s.lastBar.date), it.market.toString(), it.code, it.name, s.lastBar.volume.toString())
        }
        13442575L -> listOf("券商代號", "券商名稱", "新代號") to StandInData.brokerages
        6769711L -> listOf("代號", "名稱", "收盤價") to StandInData.usStocks
        else -> throw Bad("unknown DtNo $dtNo")
    }

    /**
     * The long ([bull]) or short condition screening of a pool: 0 listed stocks, 1 with futures or warrants,
     * 2 day-trade stocks, 3 the stocks sent. A stock of pools 0–2 is listed when it meets one of the side's
     * main conditions; a client that sends the current status code has it already and gets nothing new.
     */
    private fun screen(c: Call, bull: Boolean): Map<String, Any> {
        members.auth(c)
        val type = c.int("monitorType")
        val version = Market.version.toString()
        val sent = c.csv("statusCodes")
        val pool = when (type) {
            0 -> StandInData.stocks
            1 -> StandInData.stocks.filter { it.future || it.warrant }
            2 -> StandInData.stocks.filter { it.dayTrade }
            3 -> c.csv("commkeys").mapIndexedNotNull { i, code -> Market.info(code)?.takeIf { !it.isIndex && sent.getOrNull(i) != version } }
            else -> throw Bad("unknown monitorType $type")
        }
        val fresh = type == 3 || c.p("allStatusCode") != version
        val rows = if (!fresh) emptyList() else pool.map { conditions(Market.series(it.code)!!, bull) }
            .filter { type == 3 || (it["main"] as Boolean) }
            .sortedByDescending { it["TriggerTime"] as Long }
            .map { it - "main" }
        return mapOf("IsMarketClosed" to true, "IsSuccess" to true, "AllStatusCode" to Market.version, "TickInfoSet" to rows)
    }

    /** The condition flags of [s]'s last session for one side, plus "main": whether a main condition is met. */
    fun conditions(s: Series, bull: Boolean): Map<String, Any> {
        val bars = s.bars
        val i = bars.size - 1
        val c = bars[i].close
        val p = bars[i - 1].close
        val change = (c / p - 1) * 100
        fun above(at: Int) = bars[at].close > s.ma(20, at)
        val crossedUp = (0..4).any { j -> above(i - j) && !above(i - j - 1) } && above(i)
        val crossedDown = (0..4).any { j -> !above(i - j) && above(i - j - 1) } && !above(i)
        val maFalling = s.ma(20) < s.ma(20, i - 5)
        val last60 = bars.subList(i - 59, i + 1).map { it.close }
        val major5 = s.chips.takeLast(5).sumOf { it.majorNet }
        val inst3 = s.chips.takeLast(3).sumOf { it.institutionalNet }
        val inst20 = s.chips.takeLast(20).sumOf { it.institutionalNet }
        val marginChange = s.margins[i].margin - s.margins[i - 20].margin
        val today = s.chips[i]
        val volume5 = bars.takeLast(5).map { it.volume }.average()
        val first = s.deals.firstOrNull { if (bull) it.price > p else it.price < p } ?: s.deals.first()
        val flags = linkedMapOf<String, Any>("Commkey" to s.info.code, "StatusCode" to Market.version, "TriggerTime" to first.time,
            "TodayHigher" to (c > p), "TodayLower" to (c < p))
        for (k in listOf(1, 3, 5, 7)) { flags["RadioHigher$k"] = change >= k; flags["RadioLower$k"] = change <= -k }
        for (k in listOf(200, 500, 1000, 3000)) { flags["TotalQtyHigher$k"] = bars[i].volume > k; flags["Qty5MAHigher$k"] = volume5 > k }
        flags += mapOf("HasWarrant" to s.info.warrant, "HasFuture" to s.info.future, "MinShareCapital" to (s.info.capital < 50),
            "MidShareCapital" to (s.info.capital in 50.0..200.0), "MaxShareCapital" to (s.info.capital > 200))
        val main = if (bull) mapOf(
            "GranvilleOver" to crossedUp,
            "SmoothOver" to (c > s.ma(5) && s.ma(5) > s.ma(10) && s.ma(10) > s.ma(20) && !maFalling),
            "NewHighForm" to (c >= last60.maxOrNull()!!),
            "MajorBuy" to (major5 > 0 && today.majorNet > 0),
            "InstitutionalBuy" to (today.institutionalNet > 0 && inst3 > 0),
            "ChipsPeriodBull" to (inst20 > 0 && marginChange < 0),
            "BullMarket" to (s.ma(5) > s.ma(20) && s.ma(20) > s.ma(60))
        ) else mapOf(
            "GranvilleBreak" to crossedDown,
            "GranvilleHead" to (bars[i].high >= s.ma(20) && c < s.ma(20) && maFalling),
            "NewLowForm" to (c <= last60.minOrNull()!!),
            "MajorSell" to (major5 < 0 && today.majorNet < 0),
            "InstitutionalSell" to (today.institutionalNet < 0 && inst3 < 0),
            "ChipsPeriodBear" to (inst20 < 0 && marginChange > 0),
            "BearMarket" to (s.ma(5) < s.ma(20) && s.ma(20) < s.ma(60))
        )
        flags += main
        for (k in listOf(5, 10, 20, 60, 120, 240)) flags[if (bull) "PriceHigher${k}MA" else "PriceLower${k}MA"] = if (bull) c > s.ma(k) else c < s.ma(k)
        flags["main"] = main.values.any { it }
        return flags
    }
}
