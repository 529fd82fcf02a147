// The stand-in server's own small data set (not the app's servers' data): a handful of Taiwan stocks and
// the two indices with the figures their price history is drawn from, the brokerage branches, a few US
// stocks, the products on sale, the notice items and the community's items. Market.kt draws the days,
// ticks, chips, margin and revenue from these figures.
package server

/**
 * One listed stock or index. [close] is the last session's close; [sigma] the daily move in %; [lots] the
 * usual day's volume in lots (張); [capital] the share capital in 100 million NT$; [revenue] a usual
 * month's revenue in million NT$; [dividend] the cash dividend paid 120 sessions ago; [rank] its place
 * in the hot searches (0 = not hot).
 */
class StockInfo(
    val code: String, val name: String, val industry: String, val market: Int,
    val close: Double, val sigma: Double, val lots: Long, val capital: Double, val revenue: Double,
    val dividend: Double, val warrant: Boolean, val future: Boolean, val dayTrade: Boolean, val rank: Int
) {
    val isIndex get() = market == INDEX

    companion object {
        const val TSE = 1
        const val OTC = 2
        const val INDEX = 0
    }
}

object StandInData {
    val stocks = listOf(
        StockInfo("2330", "台積電", "半導體業", StockInfo.TSE, 585.0, 1.6, 26000, 2593.0, 180000.0, 11.0, true, true, true, 1),
        StockInfo("2317", "鴻海", "其他電子業", StockInfo.TSE, 104.5, 1.5, 31000, 1386.0, 480000.0, 5.3, true, true, true, 2),
        StockInfo("2454", "聯發科", "半導體業", StockInfo.TSE, 905.0, 2.2, 6000, 159.9, 38000.0, 55.0, true, true, true, 4),
        StockInfo("2303", "聯電", "半導體業", StockInfo.TSE, 51.3, 1.8, 42000, 1250.0, 19000.0, 3.0, true, true, true, 0),
        StockInfo("2412", "中華電", "通信網路業", StockInfo.TSE, 118.0, 0.6, 5200, 775.7, 18000.0, 4.7, true, false, true, 0),
        StockInfo("2882", "國泰金", "金融保險業", StockInfo.TSE, 46.85, 1.2, 21000, 1467.0, 60000.0, 0.9, true, true, true, 0),
        StockInfo("2603", "長榮", "航運業", StockInfo.TSE, 152.0, 2.8, 36000, 211.6, 21000.0, 10.0, true, true, true, 3),
        StockInfo("1301", "台塑", "塑膠工業", StockInfo.TSE, 72.4, 1.3, 8000, 636.6, 16000.0, 1.2, false, true, true, 0),
        StockInfo("2002", "中鋼", "鋼鐵工業", StockInfo.TSE, 24.05, 1.0, 26000, 1577.0, 30000.0, 0.35, true, true, true, 0),
        StockInfo("3008", "大立光", "光電業", StockInfo.TSE, 2250.0, 2.0, 600, 13.4, 4000.0, 68.0, true, false, false, 6),
        StockInfo("6488", "環球晶", "半導體業", StockInfo.OTC, 480.0, 2.3, 2000, 43.7, 5500.0, 17.0, true, false, true, 0),
        StockInfo("5347", "世界", "半導體業", StockInfo.OTC, 88.0, 2.0, 9500, 163.9, 3700.0, 4.5, true, false, true, 5),
        StockInfo("8069", "元太", "光電業", StockInfo.OTC, 210.0, 2.6, 7200, 114.1, 2600.0, 3.0, true, false, true, 0),
        StockInfo("6182", "合晶", "半導體業", StockInfo.OTC, 38.0, 3.0, 15000, 58.0, 900.0, 0.5, false, false, false, 0),
    )

    val indices = listOf(
        StockInfo("TWA00", "加權指數", "指數", StockInfo.INDEX, 17520.0, 0.9, 2_800_000, 0.0, 0.0, 0.0, false, true, false, 0),
        StockInfo("TWC00", "櫃買指數", "指數", StockInfo.INDEX, 232.5, 1.1, 700_000, 0.0, 0.0, 0.0, false, false, false, 0),
    )

    /** Brokerage branches: code, name, code since 2020. */
    val brokerages = listOf(
        listOf("9200", "凱基", "9200"), listOf("9268", "凱基台北", "9268"), listOf("1440", "美林", "1440"),
        listOf("8440", "摩根大通", "8440"), listOf("9800", "元大", "9800"), listOf("1360", "港商麥格理", "1360"),
    )

    /** US stocks: code, name, close. */
    val usStocks = listOf(
        listOf("AAPL", "蘋果", "189.98"), listOf("MSFT", "微軟", "415.13"), listOf("NVDA", "輝達", "903.56"),
        listOf("TSM", "台積電ADR", "139.84"),
    )

    /** Products on sale: id, name, price, days of access it gives. */
    val products = listOf(
        listOf("cmoney.com.boringchan.autosubscribe.onemonth", "無聊詹 月訂閱", "490", "31"),
    )

    /** The app's notice items (雲端監控): subcategory, name. */
    val noticeItems = listOf(1 to "條件選股多方訊號", 2 to "條件選股空方訊號", 3 to "盤後籌碼通知")

    /** Forum articles: channel, author, text; their ids follow their order from 1001. */
    val articles = listOf(
        Triple(1, "無聊詹", "今天大盤量縮整理，$2330 守住月線，多方格局不變。"),
        Triple(1, "小資族", "長榮 $2603 運價回落，先觀望。"),
        Triple(2, "無聊詹", "均線糾結後的突破，要看量能是否跟上。"),
        Triple(2, "阿明", "請問移動出場的百分比大家都設多少？"),
    )

    /** Chat rooms: id, title, description. */
    val rooms = listOf(Triple(1, "無聊詹聊天室", "盤中即時討論"), Triple(2, "新手提問區", "問題都可以問"))

    /** Sticker folders: name and how many stickers each holds. */
    val stickerFolders = listOf("詹詹" to 6, "表情" to 4)

    /** Videos: title, subtitle, minutes, price (0 = free). */
    val videos = listOf(
        listOf("盤後解析", "今日盤勢重點", "25", "0"), listOf("選股教室", "條件選股的用法", "40", "0"),
        listOf("籌碼入門", "外資與投信", "32", "299"),
    )

    /** Notes (專欄): tag, title, co-author. */
    val notes = listOf(
        Triple(28555L, "五分鐘看懂均線", "無聊詹"), Triple(38852L, "籌碼面的三個訊號", "無聊詹"),
        Triple(13717L, "移動出場怎麼設", "小編"), Triple(28555L, "葛蘭碧八大法則", "無聊詹"),
        Triple(70673L, "無聊詹的選股日記", "無聊詹"), Triple(70673L, "空方訊號怎麼看", "無聊詹"),
    )
}
