/*
 * A stock tagged in a post.
 */
package com.privovio.community.variable.forum.post.head

/**
 * A stock tagged in a post, with the writer's view of it.
 */
data class StockTag(
    val stockKey: String,
    val stockName: String,
    val bullBear: BullBear = BullBear.None
) {
    /**
     * value numbers the view: None is 0, Bull 1, Bear 2.
     */
    enum class BullBear(val value: Int) { None(0), Bull(1), Bear(2) }
}
