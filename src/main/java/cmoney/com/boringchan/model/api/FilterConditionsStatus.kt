/*
 * Holds per-symbol condition flags read from JSON with Gson, using the @SerializedName keys. A
 * symbol is read as either ShortSymbol, whose constructor flags are bearish signals such as price
 * below moving averages, or LongSymbol, whose flags are the bullish counterparts. Both map the key
 * "Commkey" to code. Both also inherit the mutable body fields of the base class: trigger time,
 * status code and filter flags for turnover, volume, warrants, futures and share capital. Every
 * flag defaults to false and every number to 0, so a key missing from the response reads as not
 * met.
 */
package cmoney.com.boringchan.model.api

import com.google.gson.annotations.SerializedName

/**
 * Sealed, so every status is one of the two nested subclasses. A Gson call must name one of them
 * as the target type, because this abstract base cannot be instantiated.
 */
sealed class FilterConditionsStatus {
    /**
     * As a data class, its equals, hashCode, toString and copy use only the constructor
     * properties. Two statuses with the same flags but a different triggerTime or base-class flags
     * therefore compare equal, and copy resets those base fields to their defaults.
     */
    data class ShortSymbol(@SerializedName("Commkey")
                           override var code: String,
                           @SerializedName("GranvilleBreak")
                           var granvilleBreak: Boolean = false,
                           @SerializedName("GranvilleHead")
                           var granvilleHead: Boolean = false,
                           @SerializedName("NewLowForm")
                           var newLowForm: Boolean = false,
                           @SerializedName("MajorSell")
                           var majorSell: Boolean = false,
                           @SerializedName("InstitutionalSell")
                           var institutionalSell: Boolean = false,
                           @SerializedName("ChipsPeriodBear")
                           var chipsPeriodBear: Boolean = false,
                           @SerializedName("BearMarket")
                           var inBearMarket: Boolean = false,
                           @SerializedName("PriceLower5MA")
                           var priceLower5MA: Boolean = false,
                           @SerializedName("PriceLower10MA")
                           var priceLower10MA: Boolean = false,
                           @SerializedName("PriceLower20MA")
                           var priceLower20MA: Boolean = false,
                           @SerializedName("PriceLower60MA")
                           var priceLower60MA: Boolean = false,
                           @SerializedName("PriceLower120MA")
                           var priceLower120MA: Boolean = false,
                           @SerializedName("PriceLower240MA")
                           var priceLower240MA: Boolean = false
    ): FilterConditionsStatus()

    /**
     * Unlike ShortSymbol, this is not a data class, so equality is by reference and there is no
     * copy.
     */
    class LongSymbol(@SerializedName("Commkey")
                     override var code: String,
                     @SerializedName("GranvilleOver")
                     var granvilleOver: Boolean = false,
                     @SerializedName("SmoothOver")
                     var smoothOver: Boolean = false,
                     @SerializedName("NewHighForm")
                     var newHighForm: Boolean = false,
                     @SerializedName("MajorBuy")
                     var majorBuy: Boolean = false,
                     @SerializedName("InstitutionalBuy")
                     var institutionalBuy: Boolean = false,
                     @SerializedName("ChipsPeriodBull")
                     var chipsPeriodBull: Boolean = false,
                     @SerializedName("BullMarket")
                     var inBullMarket: Boolean = false,
                     @SerializedName("PriceHigher5MA")
                     var priceHigher5MA: Boolean = false,
                     @SerializedName("PriceHigher10MA")
                     var priceHigher10MA: Boolean = false,
                     @SerializedName("PriceHigher20MA")
                     var priceHigher20MA: Boolean = false,
                     @SerializedName("PriceHigher60MA")
                     var priceHigher60MA: Boolean = false,
                     @SerializedName("PriceHigher120MA")
                     var priceHigher120MA: Boolean = false,
                     @SerializedName("PriceHigher240MA")
                     var priceHigher240MA: Boolean = false
    ): FilterConditionsStatus()

    /**
     * Each subclass overrides this with its constructor property, which is how both read "Commkey"
     * into code.
     */
    abstract var code: String

    /**
     * Stays 0 when the response has no TriggerTime key.
     */
    @SerializedName("TriggerTime")
    var triggerTime: Long = 0L

    @SerializedName("TodayHigher")
    var todayHigher: Boolean = false

    @SerializedName("TodayLower")
    var todayLower: Boolean = false

    /**
     * Inferred as Int from the literal 0.
     */
    @SerializedName("StatusCode")
    var statusCode = 0

    // 是否扭三線
    var threeLineTwisted: Boolean = false

    // 周轉率
    @SerializedName("RadioHigher1")
    var radioHigher1 = false

    /**
     * Each Radio flag pairs a direction with a threshold of 1, 3, 5 or 7. Several can be true at
     * once, since nothing here ties the flags together.
     */
    @SerializedName("RadioHigher3")
    var radioHigher3 = false

    @SerializedName("RadioHigher5")
    var radioHigher5 = false

    @SerializedName("RadioHigher7")
    var radioHigher7 = false

    @SerializedName("RadioLower1")
    var radioLower1 = false

    @SerializedName("RadioLower3")
    var radioLower3 = false

    @SerializedName("RadioLower5")
    var radioLower5 = false

    @SerializedName("RadioLower7")
    var radioLower7 = false

    // TotalQty
    @SerializedName("TotalQtyHigher200")
    var totalQtyHigher200 = false

    /**
     * These are independent booleans, so a response may set 500 without 200. Nothing here enforces
     * that a higher threshold implies the lower ones.
     */
    @SerializedName("TotalQtyHigher500")
    var totalQtyHigher500 = false

    @SerializedName("TotalQtyHigher1000")
    var totalQtyHigher1000 = false

    @SerializedName("TotalQtyHigher3000")
    var totalQtyHigher3000 = false

    // Qty5MA
    @SerializedName("Qty5MAHigher200")
    var qty5MAHigher200 = false

    /**
     * Uses the same four thresholds as TotalQty, applied under the Qty5MA keys.
     */
    @SerializedName("Qty5MAHigher500")
    var qty5MAHigher500 = false

    @SerializedName("Qty5MAHigher1000")
    var qty5MAHigher1000 = false

    @SerializedName("Qty5MAHigher3000")
    var qty5MAHigher3000 = false

    // 是否有權證
    @SerializedName("HasWarrant")
    var hasWarrant = false

    // 是否有期貨
    @SerializedName("HasFuture")
    var hasFuture = false

    // 股本
    @SerializedName("MinShareCapital")
    var minShareCapital = false

    /**
     * Min, Mid and Max are separate booleans, with no check that only one is set.
     */
    @SerializedName("MidShareCapital")
    var midShareCapital = false

    @SerializedName("MaxShareCapital")
    var maxShareCapital = false
}
