/*
 * Holds the inputs for the member-clubs request and turns them into a map of string keys and
 * values, one entry per field.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Enum.Relation

data class GetMemberClubsParam(val memberChannelId:Long,
                               val needInfo:Int,
                               val relation:Relation) {
    /**
     * A new map is built on every read, so changes to one returned map never affect later reads.
     */
    val postParam:HashMap<String,String>
    get() {
        val param = HashMap<String,String>()
        param["MemberChannelId"] = memberChannelId.toString()
        param["NeedInfo"] = needInfo.toString()
        param["Relation"] = relation.value.toString()

        return param
    }
}
