/*
 * Declares how an access token is fetched for a guid, auth token and app id, returned wrapped in a
 * Result.
 */
package com.privovio.community.source.remote.service.mobile.common

import com.privovio.backend2.common.service.api.getaccesstoken.GetAccessToken

interface CommonMobileDataSource {
    suspend fun getAccessToken(
        guid: String,
        authToken: String,
        appId: Int
    ): Result<GetAccessToken>
}
