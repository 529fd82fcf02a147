/*
 * Holds the reply of an auth-token check, read from the IsLegal and IsNeedRenewMention JSON keys;
 * either value may be null.
 */
package com.privovio.backend2.common.service.api.checkauthlife

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class AuthTokenStatus(
    @SerializedName("IsLegal")
    val isLegal: Boolean?,
    @SerializedName("IsNeedRenewMention")
    val isNeedRenewMention: Boolean?
) : CMoneyError()
