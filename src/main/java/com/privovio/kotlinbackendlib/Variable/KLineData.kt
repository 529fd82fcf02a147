package com.privovio.kotlinbackendlib.Variable

/**
 * Price fields are nullable so a missing value stays null instead of reading as zero.
 */
class KLineData : Cloneable {
    var Date: String? = null
    var OpeningPrice: Double? = null
    var CeilingPrice: Double? = null
    var LowestPrice: Double? = null
    var ClosePrice: Double? = null
    var Volume: Int? = null
    var PriceChange: Double? = null
    var QuoteChange: Double = 0.0
    var TotalVolume: Long = 0

    /**
     * clone is shallow, which is enough because every field is a primitive wrapper or String.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): KLineData {
        return super.clone() as KLineData
    }

}
