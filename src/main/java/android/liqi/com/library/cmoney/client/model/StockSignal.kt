/*
 * Holds one stock's boolean signal flags, keyed by its ID. Every flag defaults to false and the
 * name defaults to empty, so a signal can be built from the ID alone and filled in later.
 */
package android.liqi.com.library.cmoney.client.model

/**
 * Only stockID is immutable. Data class equality and hashCode use every field, so changing a flag
 * changes both and breaks lookup of a signal already stored as a set or map key.
 */
data class StockSignal(val stockID: String,
                       var stockName: String = "",
                       var equitiesOver20E: Boolean = false,

                       //上多
                       var higherThanTrend: Boolean = false,
                       var gapAndOverPrice: Boolean = false,
                       var strongList: Boolean = false,
                       var trendUpward: Boolean = false,
                       var overDay20MA: Boolean = false,
                       var breakthrough: Boolean = false,
                       var goldCross: Boolean = false,

                       //上空
                       var lowerThanTrend: Boolean = false,
                       var gapAndDownPrice: Boolean = false,
                       var weakList: Boolean = false,
                       var trendDownward: Boolean = false,
                       var fallBelowDay20MA: Boolean = false,
                       var fallback: Boolean = false,
                       var deadCross: Boolean = false)
