/*
 * Parses the add-guest-token response together with inherited CMoneyError fields, then converts it
 * to the plain result type.
 */
package com.privovio.backend2.notification.service.api.addguesttoken.responsebody

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.base.model.response.error.IWithError
import com.google.gson.annotations.SerializedName

data class AddGuestTokenCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<AddGuestTokenComplete> {

    /**
     * Copies only isSuccess, so the error fields are dropped and a null value passes through
     * unchanged.
     */
    override fun toRealResponse(): AddGuestTokenComplete {
        return AddGuestTokenComplete(
            isSuccess = isSuccess
        )
    }
}
