/*
 * A single-method listener whose implementers receive the chosen StockTag.
 */
package com.privovio.community.model.labelstock

import com.privovio.community.variable.forum.post.head.StockTag

/** Told when the member picks a stock to tag. */
interface ILabelStock {
    fun labelStock(stockTag: StockTag)
}
