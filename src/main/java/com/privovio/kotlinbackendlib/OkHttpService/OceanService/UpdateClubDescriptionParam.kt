/*
 * Holds a club channel id and its new description, and turns them into a string-keyed form map.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.util.HashMap

data class UpdateClubDescriptionParam(
        val clubChannelId: Long,
        val description: String
) {
    val postParam: HashMap<String, String>
        get() {
            val postParam = HashMap<String, String>()
            // The id goes out as decimal text, so 42L becomes "42". Each read of postParam builds
            // a fresh map.
            postParam["ClubChannelId"] = clubChannelId.toString()
            postParam["Description"] = description
            return postParam
        }
}
