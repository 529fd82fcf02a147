/*
 * Holds a club channel id and turns it into a one-entry string map for the request.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.util.HashMap

data class LeaveClubParam(
        val clubChannelId: Long
)
{
    fun getPostParam(): HashMap<String, String>
    {
        val hashMap = HashMap<String, String>()
        hashMap["ClubChannelId"] = clubChannelId.toString()
        return hashMap
    }
}
