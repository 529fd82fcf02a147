package com.privovio.community.model.video

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.variable.video.VideoPost

/**
 * 影音清單資料來源
 */
interface VideoRepository {

    /**
     * 取得影音清單
     * @param apiParam backend api param
     * @param skipCount 跳過的筆數
     * @param fetchCount 偷取的筆數
     * @param chargeType 收費種類
     * @param block 回傳挾帶的資料, Result<List<VideoPost>>
     */
    suspend fun fetchVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (result: Result<List<VideoPost>>) -> Unit
    )

    /**
     * 取得購買影音清單
     * @param apiParam backend api param
     * @param skipCount 跳過的筆數
     * @param fetchCount 偷取的筆數
     * @param block 回傳挾帶的資料, Result<List<VideoPost>>
     */
    suspend fun fetchBoughtVideoList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        block: suspend (result: Result<List<VideoPost>>) -> Unit
    )
}
