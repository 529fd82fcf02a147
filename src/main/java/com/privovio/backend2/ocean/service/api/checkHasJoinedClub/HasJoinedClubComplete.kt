/*
 * Gson model of the server's answer on whether the member has joined; server errors arrive through
 * CMoneyError.
 */
package com.privovio.backend2.ocean.service.api.checkHasJoinedClub

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class HasJoinedClubComplete(
    @SerializedName("IsJoin")
    val isJoin: Boolean?
) : CMoneyError()
