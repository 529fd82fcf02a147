/*
 * Turns a club channel id, member channel ids and an operation into a string request map.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Enum.ChangeMemberStatusOperation

data class ChangeMemberStatusParam(val clubChannelId: Long, val memberChannelIds: List<Long>, val operation: ChangeMemberStatusOperation){
    fun getPostParam(): HashMap<String, String>{
        var map = HashMap<String, String>()
        map["ClubChannelId"] = clubChannelId.toString()
        // joinToString puts ", " between items, so [3, 7] becomes "3, 7".
        map["MemberChannelIds"] = memberChannelIds.joinToString()
        map["Operation"] = operation.value.toString()
        return map
    }
}
