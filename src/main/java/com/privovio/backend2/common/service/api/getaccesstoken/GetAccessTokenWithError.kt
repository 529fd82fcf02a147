/*
 * Parses the access-token reply along with CMoneyError's error fields; toRealResponse then copies
 * just the token into the plain GetAccessToken.
 */
package com.privovio.backend2.common.service.api.getaccesstoken

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.base.model.response.error.IWithError
import com.google.gson.annotations.SerializedName

/**
 * The access-token reply as parsed, with the error fields.
 */
data class GetAccessTokenWithError(
    @SerializedName("AccessToken")
    val accessToken: String?
) : CMoneyError(), IWithError<GetAccessToken> {
    /**
     * A null token passes through as null.
     */
    override fun toRealResponse(): GetAccessToken = GetAccessToken(accessToken)
}
