/*
 * Parses the push-toggle reply with room for a server error detail. toRealResponse then copies
 * isSuccess into the plain ChangeIsNeedPushComplete, leaving the error fields behind.
 */
package com.privovio.backend2.notification.service.api.changeisneedpush.responsebody

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.base.model.response.error.IWithError
import com.google.gson.annotations.SerializedName

/**
 * Error-capable variant of ChangeIsNeedPushComplete with the same IsSuccess field.
 */
data class ChangeIsNeedPushCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<ChangeIsNeedPushComplete> {
    /**
     * A null isSuccess is copied as null.
     */
    override fun toRealResponse(): ChangeIsNeedPushComplete {
        return ChangeIsNeedPushComplete(isSuccess = isSuccess)
    }
}
