package com.privovio.community.source

import com.privovio.backend2.base.model.request.MemberApiParam

/**
 * Media data source
 */
interface MediaDataSource {
    /**
     * Get media url
     *
     * @param apiParam user information
     * @param mediaId media id
     * @param block return media url
     */
    suspend fun getMediaUrl(
        apiParam: MemberApiParam,
        mediaId: Long,
        block: suspend (Result<String>) -> Unit
    )
}
