/*
 * Collects constants for the CMTalk chat endpoints. It holds the .ashx handler paths, the action
 * names sent to them and the app id. Its request interface adds nothing to
 * IISRequest.DataInterface.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class CMTalkRequest {
    enum class Path(val value: String) {
        CHAT_ROOM("/CMTalk/Ashx/ChatRoom.ashx"),
        POLLING("/CMTalk/Ashx/polling.ashx"),
        MEDIA("/CMTalk/Ashx/media.ashx")
    }

    enum class Action(val value: String) {
        GET_ROOM_BEGINNING_MESSAGES("GetRoomBeginningMessagesV2"),
        GET_ROOM_NEW_MESSAGE_INFO("GetRoomNewMsgInfo"),
        GET_OLD_MESSAGE("GetOldMessage"),
        POST_MESSAGE("PostMessage"),
        JOIN_ROOM("JoinRoom"),
        GET_ALL_STICKERS("GetAllStickers"),
        GET_TARGET_PLAY_LIST("gettargetmedialist"),
        GET_LIVE_ROOM_LIST("getCmoneyLiveList"),
        DELETE_MESSAGE("DeleteMessages")
    }

    interface DataInterface<T : Any>: IISRequest.DataInterface<T>

    companion object {
        /**
         * Captured once, on first access to the companion, so later appID changes in the manager
         * are not picked up.
         */
        val appId = APIClientManager.sharedManager.appID
    }
}
