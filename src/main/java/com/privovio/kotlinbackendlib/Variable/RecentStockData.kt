/*
 * Pairs a stock's price change with its commkey; both start null.
 */
package com.privovio.kotlinbackendlib.Variable

class RecentStockData
{
    var priceChange:Double? = null
    var commkey:String? = null
}
