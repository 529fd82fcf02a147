/*
 * Pairs a member's club position with the last view time, which stays as unparsed text.
 */
package com.privovio.kotlinbackendlib.Variable

import com.privovio.kotlinbackendlib.Enum.MemberPosition
import com.google.gson.annotations.SerializedName

data class MemberClubInfo(
    @SerializedName("LastViewTime")
    val lastViewTime: String?,
    @SerializedName("MemberPosition")
    val memberPosition: MemberPosition?
)
