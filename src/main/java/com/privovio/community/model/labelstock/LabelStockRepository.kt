package com.privovio.community.model.labelstock

import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import java.util.Calendar

/**
 * The stocks a post may tag.
 */
interface LabelStockRepository {
    /** The kept list until it expires, else the server's, which is then kept for a day. */
    suspend fun fetchStockTags(nowTime: Calendar, user: User): Result<List<StockTag>>
}
