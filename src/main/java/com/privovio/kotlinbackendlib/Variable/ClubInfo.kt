/*
 * Club settings read from JSON; every field is nullable, so callers must handle a missing
 * IsMessagePublic, JoinMethod or MemberCount.
 */
package com.privovio.kotlinbackendlib.Variable

import com.privovio.kotlinbackendlib.Enum.JoinMethod
import com.google.gson.annotations.SerializedName

data class ClubInfo(
    @SerializedName("IsMessagePublic")
    val isMessagePublic: Boolean?,
    @SerializedName("JoinMethod")
    val joinMethod: JoinMethod?,
    @SerializedName("MemberCount")
    val memberCount: Int?
)
