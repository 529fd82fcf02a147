/*
 * Carries one K-line entry of prices and volumes; every property but quoteChange and totalVolume
 * is nullable and starts unset.
 */
package com.privovio.kotlinbackendlib.Variable

class KLineData : Cloneable {
    var date: String? = null
    var openingPrice: Double? = null
    var ceilingPrice: Double? = null
    var lowestPrice: Double? = null
    var closePrice: Double? = null
    var volume: Int? = null
    var priceChange: Double? = null
    var quoteChange: Double = 0.0
    var totalVolume: Long = 0

    /**
     * Shallow field copy through Object.clone; all fields hold immutable values, so reassigning
     * one on the copy leaves the original unchanged.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): KLineData {
        return super.clone() as KLineData
    }

}
