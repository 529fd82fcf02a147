/*
 * Parses the add-member-token response with inherited CMoneyError fields; toRealResponse reduces
 * it to the plain AddMemberTokenComplete.
 */
package com.privovio.backend2.notification.service.api.addmembertoken.responsebody

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.base.model.response.error.IWithError
import com.google.gson.annotations.SerializedName

data class AddMemberTokenCompleteWithError(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError(), IWithError<AddMemberTokenComplete> {

    /**
     * Only isSuccess is copied, unchanged, including null.
     */
    override fun toRealResponse(): AddMemberTokenComplete {
        return AddMemberTokenComplete(
            isSuccess = isSuccess
        )
    }
}
