/*
 * Keeps a merged quote for one code: processTickUpdate overlays each non-empty field of an
 * incoming TickUpdate onto the stored strings, publishes ratio and time changes before overwriting
 * them, and finally emits the symbol itself on tickUpdateSubject. The sort getters then parse
 * those strings, and the fields of data3750389, into numbers, giving null for anything missing or
 * unparsable. data3750389 and triggerTime are not assigned in this class, so until other code sets
 * them their getters return null and the epoch.
 */
package cmoney.com.boringchan.model

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.finance.model.Symbol

import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.SortingHelper

import io.reactivex.subjects.PublishSubject

import java.util.Date

/**
 * Keeps the latest merged quote for one code and exposes its fields as numbers for sorting through
 * SortingHelper.ISortField. It is the client SDK's Symbol, so SymbolService holds it.
 */
open class BoringChanSymbol(
        override val code : String
) : Symbol(code), SortingHelper.ISortField {
    private val TAG = "BoringChanSymbol"

    /**
     * Holds seconds: timeValue multiplies by 1000, so 1700 becomes Date(1700000).
     */
    var triggerTime = 0L

    override var name: String? = null

    /** The side the last trade struck on, copied from each TickUpdate. */
    var strikeOnBuyOrSell = Enums.StrikeOnBuyOrSell.None

    /**
     * Emits after every processTickUpdate, even when no field changed; as a PublishSubject it only
     * reaches subscribers already attached.
     */
    val tickUpdateSubject = PublishSubject.create<BoringChanSymbol>()
    /**
     * Emits the incoming ratio string only when it differs from the stored one.
     */
    var updownRatioChangedSubject = PublishSubject.create<String>()
    /**
     * Emits only when a time was already stored and the new one differs in milliseconds, so the
     * first time received emits nothing.
     */
    var timeChangedSubject = PublishSubject.create<Date>()

    var chipStatus: Enums.ChipStatus = Enums.ChipStatus.None

    var isDayTradable = false

    /**
     * Source for every chip, trust, foreign, PE, revenue and equity getter; while null they all
     * return null.
     */
    var data3750389: DtNoObject.Data3750389? = null


    // Copies only the non-empty fields of the quote, then notifies subscribers
    fun processTickUpdate(quote : TickUpdate) {

        // Copied unconditionally, unlike the string fields below, so every tick overwrites the
        // previous side.
        strikeOnBuyOrSell = quote.strikeOnBuyOrSell

        // Null or empty strings keep the previous value, letting partial ticks merge into the
        // stored quote.
        if (quote.price.isNullOrEmpty().not())
            price = quote.price

        if (quote.updown.isNullOrEmpty().not())
            updown = quote.updown

        if (quote.updownRatio.isNullOrEmpty().not()) {
            // Compared before the assignment below; otherwise the values would always match.
            // Stored "1.5" and incoming "2.0" emits "2.0".
            if (updownRatio != quote.updownRatio)
                updownRatioChangedSubject.onNext(quote.updownRatio!!)
            updownRatio = quote.updownRatio
        }

        if (quote.upLimit.isNullOrEmpty().not())
            upLimit = quote.upLimit

        if (quote.downLimit.isNullOrEmpty().not())
            downLimit = quote.downLimit

        if (quote.volume.isNullOrEmpty().not())
            volume = quote.volume

        // Written to totalVolume_2, which the list, its sorting and totalVolumeValue read.
        if (quote.totalVolume_2.isNullOrEmpty().not())
            totalVolume_2 = quote.totalVolume_2

        if (quote.inVolume.isNullOrEmpty().not())
            inVolume = quote.inVolume

        if (quote.outVolume.isNullOrEmpty().not())
            outVolume = quote.outVolume

        if (quote.high.isNullOrEmpty().not())
            high = quote.high

        if (quote.low.isNullOrEmpty().not())
            low = quote.low

        if (quote.open.isNullOrEmpty().not())
            open = quote.open

        if (quote.amplitude.isNullOrEmpty().not())
            amplitude = quote.amplitude

        if (quote.preclose.isNullOrEmpty().not())
            preclose = quote.preclose

        if (quote.bidPrice.isNullOrEmpty().not())
            bidPrice = quote.bidPrice

        if (quote.askPrice.isNullOrEmpty().not())
            askPrice = quote.askPrice

        if (quote.bidVolume.isNullOrEmpty().not())
            bidVolume = quote.bidVolume

        if (quote.askVolume.isNullOrEmpty().not())
            askVolume = quote.askVolume

        if (quote.referencePrice.isNullOrEmpty().not())
            referencePrice = quote.referencePrice

        if (quote.time != null) {
            if (time != null) {
                if (time!!.time != quote.time!!.time) {
                    timeChangedSubject.onNext(quote.time!!)
                }
            }

            time = quote.time
        }

        // Emitted last so subscribers read a fully updated symbol.
        tickUpdateSubject.onNext(this)
    }

    override val codeValue: String?
        get() {
            return code
        }

    override val upDownRatioValue: Double?
        get() {
            // Unparsable text such as "abc" gives null rather than throwing.
            return updownRatio?.toDoubleOrNull()
        }

    override val timeValue: Date
        get() {
            // A triggerTime of 0 yields the epoch, not null.
            return Date(triggerTime * 1000)
        }

    override val singleVolume: Double?
        get() {
            return volume?.toDoubleOrNull()
        }

    override val closePrice: Double?
        get() {
            return price?.toDoubleOrNull()
        }

    override val totalVolumeValue: Long?
        get() {
            // Reads totalVolume_2, which processTickUpdate writes.
            return totalVolume_2?.toLongOrNull()
        }

    override val chipOneDay: Float?
        get() {
            // The chip getters parse to Float; a missing data3750389, missing field or unparsable
            // text gives null.
            return data3750389?.recent1DaySCR?.toFloatOrNull()
        }

    override val chipFiveDay: Float?
        get() {
            return data3750389?.recent5DaySCR?.toFloatOrNull()
        }

    override val chipTenDay: Float?
        get() {
            return data3750389?.recent10DaySCR?.toFloatOrNull()
        }

    override val chipTwentyDay: Float?
        get() {
            return data3750389?.recent20DaySCR?.toFloatOrNull()
        }

    override val chipSixtyDay: Float?
        get() {
            return data3750389?.recent60DaySCR?.toFloatOrNull()
        }

    override val trustNearOneDay: Long?
        get() {
            // The trust and foreign getters parse to Long, so decimal text gives null.
            return data3750389?.recent1DayInvestmentTrustNetBuySell?.toLongOrNull()
        }

    override val trustNearTenDay: Long?
        get() {
            return data3750389?.recent10DayInvestmentTrustNetBuySell?.toLongOrNull()
        }

    override val foreignNearOneDay: Long?
        get() {
            return data3750389?.recent1DayforeignInvestorsNetBuySell?.toLongOrNull()
        }

    override val foreignNearTenDay: Long?
        get() {
            return data3750389?.recent10DayforeignInvestorsNetBuySell?.toLongOrNull()
        }

    override val peRatio: Float?
        get() {
            return data3750389?.recent4SeasonPERatio?.toFloatOrNull()
        }

    override val monthRevenue: Float?
        get() {
            return data3750389?.monthIncomesYoY?.toFloatOrNull()
        }

    override val accumulateMonthRevenue: Float?
        get() {
            return data3750389?.monthIncomesYoYAccumulation?.toFloatOrNull()
        }

    override val equity: Float?
        get() {
            return data3750389?.shareCapitalIn100M?.toFloatOrNull()
        }
}
