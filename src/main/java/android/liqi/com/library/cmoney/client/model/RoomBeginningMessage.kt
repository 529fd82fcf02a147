/*
 * Holds a room's opening messages, parsed by Gson from two JSON arrays that each default to empty.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class RoomBeginningMessage(
  @SerializedName("AdditionalMessages")
  var additionalMessages: ArrayList<MessageInfo> = arrayListOf(),
  @SerializedName("LastMessages")
  var lastMessages: ArrayList<MessageInfo> = arrayListOf()
)
