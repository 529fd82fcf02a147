/*
 * Holds the member's CommKey and turns it into a one-entry form map under the key "CommKey".
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import java.util.HashMap

data class GetActivityNowInfoParam(
    val commKey: String
) {
    fun getPostParam(): HashMap<String, String> {
        val param = HashMap<String, String>()
        param["CommKey"] = commKey
        return param
    }
}
