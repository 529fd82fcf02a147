/*
 * Holds the member performance query keys and renders them as a post parameter map.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import java.util.HashMap

data class GetMemberPerformanceParam(
    val commKey: String,
    val queryGuid: String
) {
    fun getPostParam(): HashMap<String, String> {
        return hashMapOf(
            "CommKey" to commKey, "QueryGuid" to queryGuid
        )
    }
}
