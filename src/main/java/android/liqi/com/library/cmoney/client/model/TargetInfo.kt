/*
 * Combines a target's price/volume, signal and basic info, and maps integer condition codes 1 to
 * 15 onto individual StockSignal flags. stockSignalQueryMap holds a reading lambda for each code
 * and stockSignalSettingMap a writing lambda, both keyed by the same code-to-field pairing.
 * getCondition and setCondition look up a code and apply its lambda to the receiver. A code added
 * to one map must also be added to the other, or reads and writes for it will disagree.
 */
package android.liqi.com.library.cmoney.client.model

data class TargetInfo(
    var priceVolume: PriceVolume,
    var stockSignal: StockSignal,
    var basicInfo: BasicInfo,
    var updateMark: Boolean = false
) {
    /**
     * Computed on every access, so the id follows whatever priceVolume currently holds.
     */
    val id
        get() = priceVolume.stockID
}


/**
 * Codes 1 to 8 carry the 多方 comments and codes 9 to 15 the 空方 comments; each lambda simply returns
 * one Boolean field.
 */
val stockSignalQueryMap = hashMapOf<Int, (StockSignal) -> Boolean>(
    //多方條件1
    Pair(1, { stockSignal -> stockSignal.equitiesOver20E }),
    //多方條件2
    Pair(
        2,
        { stockSignal -> stockSignal.higherThanTrend })
    ,
    //多方2.1
    Pair(
        3,
        { stockSignal -> stockSignal.gapAndOverPrice })
    ,
    //多方2.2
    Pair(
        4,
        { stockSignal -> stockSignal.strongList })
    ,
    //多方2.3
    Pair(
        5,
        { stockSignal -> stockSignal.trendUpward })
    ,
    //多方3
    Pair(
        6,
        { stockSignal -> stockSignal.overDay20MA })
    ,
    //多方4
    Pair(
        7,
        { stockSignal -> stockSignal.breakthrough })
    ,
    //多方5
    Pair(
        8,
        { stockSignal -> stockSignal.goldCross })

    ,
    //空方條件1
    Pair(
        9,
        { stockSignal -> stockSignal.lowerThanTrend })

    ,
    //空方1.1
    Pair(
        10,
        { stockSignal -> stockSignal.gapAndDownPrice })

    ,
    //空方1.2
    Pair(
        11,
        { stockSignal -> stockSignal.weakList })

    ,
    //空方1.3
    Pair(
        12,
        { stockSignal -> stockSignal.trendDownward })

    ,
    //空方2
    Pair(
        13,
        { stockSignal -> stockSignal.fallBelowDay20MA })

    ,
    //空方3
    Pair(
        14,
        { stockSignal -> stockSignal.fallback })

    ,
    //空方4
    Pair(
        15,
        { stockSignal -> stockSignal.deadCross })

)


/**
 * Each setter writes the same field that its code reads in stockSignalQueryMap; for example, code
 * 7 reads and sets breakthrough.
 */
val stockSignalSettingMap = hashMapOf<Int, (StockSignal,Boolean) -> Unit>(
    //多方條件1
    Pair(1, { stockSignal,isShown -> stockSignal.equitiesOver20E = isShown }),
    //多方條件2
    Pair(
        2,
        { stockSignal, isShown -> stockSignal.higherThanTrend = isShown })
    ,
    //多方2.1
    Pair(
        3,
        { stockSignal, isShown -> stockSignal.gapAndOverPrice = isShown })
    ,
    //多方2.2
    Pair(
        4,
        { stockSignal, isShown -> stockSignal.strongList = isShown })
    ,
    //多方2.3
    Pair(
        5,
        { stockSignal, isShown -> stockSignal.trendUpward = isShown })
    ,
    //多方3
    Pair(
        6,
        { stockSignal, isShown -> stockSignal.overDay20MA = isShown })
    ,
    //多方4
    Pair(
        7,
        { stockSignal, isShown -> stockSignal.breakthrough = isShown })
    ,
    //多方5
    Pair(
        8,
        { stockSignal, isShown -> stockSignal.goldCross = isShown })

    ,
    //空方條件1
    Pair(
        9,
        { stockSignal, isShown -> stockSignal.lowerThanTrend = isShown })

    ,
    //空方1.1
    Pair(
        10,
        { stockSignal, isShown -> stockSignal.gapAndDownPrice = isShown })

    ,
    //空方1.2
    Pair(
        11,
        { stockSignal, isShown -> stockSignal.weakList = isShown })

    ,
    //空方1.3
    Pair(
        12,
        { stockSignal, isShown -> stockSignal.trendDownward = isShown })

    ,
    //空方2
    Pair(
        13,
        { stockSignal, isShown -> stockSignal.fallBelowDay20MA = isShown })

    ,
    //空方3
    Pair(
        14,
        { stockSignal, isShown -> stockSignal.fallback = isShown })

    ,
    //空方4
    Pair(
        15,
        { stockSignal, isShown -> stockSignal.deadCross = isShown })

)


/**
 * Mutates the receiver in place; a code with no entry, such as 0 or 16, is silently ignored.
 */
fun StockSignal.setCondition(code: Int, isActive: Boolean) {
    stockSignalSettingMap[code]?.invoke(this, isActive)

}

/**
 * For example, code 9 returns lowerThanTrend, while a missing code returns false instead of
 * throwing, so it looks like an unmet condition.
 */
fun StockSignal.getCondition(code: Int): Boolean {
    return stockSignalQueryMap[code]?.invoke(this) ?: false
}
