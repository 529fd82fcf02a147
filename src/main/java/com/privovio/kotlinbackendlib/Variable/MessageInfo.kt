/*
 * Holds one chat message with its sender, target, share room, image and thumbnail details, decoded
 * by Gson through the key in each SerializedName.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class MessageInfo {

    @SerializedName("TargetMemberPK")
    var TargetMemberPK: Int = 0
    @SerializedName("TargetNickName")
    var TargetNickName: String? = null
    @SerializedName("Url")
    var Url: String? = null
    @SerializedName("Message")
    var Message: String? = null
    @SerializedName("MessageId")
    var MessageId: Long = 0
    @SerializedName("CommKey")
    var CommKey: String? = null
    @SerializedName("LikeCount")
    var LikeCount: Int = 0
    @SerializedName("MessageType")
    var MessageType: Int = 0
    @SerializedName("CreateTime")
    var CreateTime: Long = 0
    /**
     * Stays zero when the payload has no ShareRoomId key.
     */
    @SerializedName("ShareRoomId")
    var ShareRoomId: Int = 0
    @SerializedName("MemberImage")
    var MemberImage: String? = null
    @SerializedName("MemberPK")
    var MemberPK: Int = 0
    @SerializedName("IsLiked")
    var IsLiked: Boolean = false
    @SerializedName("ShareRoomName")
    var ShareRoomName: String? = null
    @SerializedName("ImageName")
    var ImageName: String? = null
    @SerializedName("BrokerageId")
    var BrokerageId: String? = null
    @SerializedName("SpeakerType")
    var SpeakerType: Int = 0
    @SerializedName("NickName")
    var NickName: String? = null
    /**
     * Thumbnail dimensions are Short, so the payload values must fit within -32768 to 32767.
     */
    @SerializedName("ThumbnialHeight")
    var ThumbnialHeight: Short = 0

    @SerializedName("IsPrivate")
    var IsPrivate: Boolean = false

    @SerializedName("ThumbnialName")
    var ThumbnialName: String? = null
    @SerializedName("ThumbnialWidth")
    var ThumbnialWidth: Short = 0
    /**
     * These two carry no SerializedName, so Gson reads and writes them under their own property
     * names; each starts at zero when the payload lacks it.
     */
    var MessageTemplateType: Int = 0
    var MessageInfoType: Int = 0
}
