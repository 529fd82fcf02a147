/*
 * One member's total tips with their channel id, image and nickname; the JSON key MemberNickName
 * maps to memberName.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class Tip
{
    @SerializedName("MemberChannelId")
    var memberChannelId:Long=0

    @SerializedName("MemberImage")
    var memberImage:String?=null

    @SerializedName("MemberNickName")
    var memberName:String?=null

    @SerializedName("TotalTip")
    var totalTip:Int=0

}
