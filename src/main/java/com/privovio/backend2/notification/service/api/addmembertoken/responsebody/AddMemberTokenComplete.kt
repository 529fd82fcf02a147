/*
 * Plain add-member-token result; isSuccess is nullable, so the JSON may omit IsSuccess.
 */
package com.privovio.backend2.notification.service.api.addmembertoken.responsebody

import com.google.gson.annotations.SerializedName

data class AddMemberTokenComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
