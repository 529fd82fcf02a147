/*
 * Turns a member channel id and a relation into a string request map.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Enum.Relation

data class CheckHasJoinedClubParam(val memberChannelId: Long, val relation: Relation){
    fun getPostParam(): HashMap<String, String>{
        var map = HashMap<String, String>()
        map["MemberChannelId"] = memberChannelId.toString()
        // The relation is sent as its value field rather than its enum name.
        map["Relation"] = relation.value.toString()
        return map
    }
}
