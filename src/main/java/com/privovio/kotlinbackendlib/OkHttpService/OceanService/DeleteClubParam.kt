/*
 * Wraps the club channel id and sends it as a decimal string under clubChannelId.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

data class DeleteClubParam (
        val clubChannelId: Long
){

    fun getPostParam(): HashMap<String, String> {
        val result = HashMap<String, String>()

        result["clubChannelId"] = clubChannelId.toString()

        return result
    }
}
