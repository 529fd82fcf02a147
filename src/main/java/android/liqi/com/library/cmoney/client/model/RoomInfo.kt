/*
 * Describes one room as parsed by Gson: id, status code, online member count, and unread messages
 * defaulting to empty.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class RoomInfo(
  @SerializedName("RoomId")
  val id: Int,
  @SerializedName("StatusCode")
  val statusCode: Int,
  @SerializedName("OnlineMemberCount")
  val onlineMemberCount: Int,
  @SerializedName("UnReadMessages")
  val unreadMessages: ArrayList<MessageInfo> = arrayListOf()
)
