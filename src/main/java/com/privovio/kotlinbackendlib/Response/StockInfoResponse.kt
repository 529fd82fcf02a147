/*
 * Wraps a stock list that starts empty rather than null.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.StockInfo

class StockInfoResponse {
    var stockList: ArrayList<StockInfo> = ArrayList()
}
