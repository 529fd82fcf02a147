/*
 * Holds the channel id to blacklist and turns it into a one-entry string map keyed BlackChannelId.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.util.HashMap

data class PutOnBlackListParam(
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
