package com.privovio.community.source

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.media.service.api.getlivevideolistbyappid.LiveStreamInfo

/**
 * Media mobile service
 */
interface MediaMobileService {
    /**
     * Get live stream list
     *
     * @param apiParam user information
     * @param skipCount skip count
     * @param fetchCount fetch count
     * @param chargeType charge type
     * @param block return live stream infos or error
     */
    suspend fun getLiveStreamList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<LiveStreamInfo>>) -> Unit
    )
}
