/*
 * Holds the blacklisted channel id and turns it into a one-entry string map keyed BlackChannelId.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.util.HashMap

data class SpinOffBlackListParam(
        val blackChannelId: Long
)
{
    fun getPostParam(): HashMap<String, String>
    {
        val hashMap = HashMap<String, String>()
        hashMap["BlackChannelId"] = blackChannelId.toString()
        return hashMap
    }
}
