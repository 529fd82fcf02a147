/*
 * The like reply. Extending CMoneyError lets call turn a server error detail into a failure.
 */
package com.privovio.backend2.mobileocean.service.api.likearticle

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class LikeArticleResponse(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
