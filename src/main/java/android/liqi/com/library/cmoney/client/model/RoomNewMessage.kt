/*
 * Wraps a polling reply: success and stop-polling flags default to false, and the room list
 * defaults to empty.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class RoomNewMessage(
  @SerializedName("IsStopPolling")
  val isStopPolling: Boolean = false,
  @SerializedName("RoomInfos")
  val rooms: ArrayList<RoomInfo> = arrayListOf(),
  @SerializedName("IsSuccess")
  val isSuccess: Boolean = false
)
