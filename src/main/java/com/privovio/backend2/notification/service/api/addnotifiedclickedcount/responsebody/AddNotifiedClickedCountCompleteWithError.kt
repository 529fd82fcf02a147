/*
 * Response shape that carries IsSuccess together with the inherited error type, and unwraps to the
 * plain clicked-count response.
 */
package com.privovio.backend2.notification.service.api.addnotifiedclickedcount.responsebody

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.base.model.response.error.IWithError
import com.google.gson.annotations.SerializedName

data class AddNotifiedClickedCountCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
): CMoneyError(), IWithError<AddNotifiedClickedCountComplete> {
    /**
     * Copies isSuccess unchanged, null included, into the plain response, leaving the error part
     * behind.
     */
    override fun toRealResponse(): AddNotifiedClickedCountComplete {
        return AddNotifiedClickedCountComplete(
            isSuccess
        )
    }
}
