package com.privovio.community.model.livestream

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.variable.livestream.LiveStreamPost

/**
 * chargeType is passed through as a plain Int, so only the codes 0 to 3 listed in the doc comment
 * carry meaning. Results are delivered through the suspend block as a Result of the post list.
 */
interface LiveStreamRepository {

    /**
     * 拿直播上方輪播資料。
     *
     * @param apiParam
     * @param fetchCount 拿幾筆資料
     * @param chargeType 付費類型. 0:全部 1: 單門 2: 年訂閱 3: 不收費
     */
    suspend fun getLiveStreamList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<LiveStreamPost>>) -> Unit
    )
}
