/*
 * Builds calls against a single chat-room handler, where the action parameter picks the operation.
 * Reads go out as GET, with the action, the session query string from setting.getGetParam() and
 * any ids concatenated into the URL. Posts send the action in the form map next to the session
 * keys. When obtained through BackendService, it runs on the client with 60-second timeouts.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.Tools
import com.privovio.kotlinbackendlib.Variable.CMTalkEnumeration
import java.io.File
import okhttp3.Call
import okhttp3.OkHttpClient

class CMTalkService  (
    val okHttpClient: OkHttpClient,
    val setting : BackendService.BackendServiceSetting
){
    fun getAllStickers(): Call {
        val actionUrl = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx?action=GetAllStickers&" + setting.getGetParam()
        val httpPost = Tools.httpGet(actionUrl)
        return okHttpClient.newCall(httpPost)
    }
    fun postStickers(roomId: Int, stickUrl: String): Call {
        val param = HashMap<String, String>()
        param["action"] = "PostMessage"
        param["roomId"] = roomId.toString()
        // messageType is the enum's value as text, and a sticker post carries the sticker URL
        // where a text post carries its message.
        param["messageType"] = CMTalkEnumeration.MessageType.Sticker.value.toString()

        param["stickerUrl"] = stickUrl
        // Session keys are added last here but first in postImage; the order has no effect because
        // none of the keys overlap.
        param.putAll(setting.getPostParam())
        val actionUrl = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx"

        val httpPost = Tools.httpPost(actionUrl,param)
        return okHttpClient.newCall(httpPost)
    }

    fun postImage(
        roomId: Int,
        image: File,
        thumbnail: File
    ): Call {
        val param = HashMap<String, String>()
        param.putAll(setting.getPostParam())
        param["action"] = "PostMessage"
        param["roomId"] = roomId.toString()
        param["messageType"] = CMTalkEnumeration.MessageType.Image.value.toString()

        val filePath = HashMap<String, File>()
        // Files go in a separate map from the text fields, and both maps are handed to the
        // three-argument Tools.httpPost.
        filePath["image"] = image
        filePath["thumbail"] = thumbnail

        val actionUrl: String = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx"

        val httpPost = Tools.httpPost(actionUrl, param, filePath)
        return okHttpClient.newCall(httpPost)
    }

    fun postMessage(roomId: Int, message: String): Call {
        val param = HashMap<String, String>()
        param["action"] = "PostMessage"
        param["roomId"] = roomId.toString()
        param["messageType"] = CMTalkEnumeration.MessageType.Text.value.toString()

        param["message"] = message
        param.putAll(setting.getPostParam())
        val actionUrl: String = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx"

        val httpPost = Tools.httpPost(actionUrl, param)
        return okHttpClient.newCall(httpPost)
    }

    /// <summary>
    /// 取得聊天室歷史記錄
    /// </summary>
    fun getRoomBeginningMessages(roomId: Int): Call {
        // roomId is concatenated as decimal text, so 42 gives "...&roomId=42&guid=...", and the
        // session query follows it.
        val actionUrl: String = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx?action=GetRoomBeginningMessagesV2&roomId=" + roomId +
                "&" + setting.getGetParam()

        val httpPost = Tools.httpGet(actionUrl)
        return okHttpClient.newCall(httpPost)
    }


    /// <summary>
    /// 取得舊訊息
    /// </summary>
    /// <param name="roomId">房間Id</param>
    /// <param name="firstMessageId">舊訊息中最舊的id</param>
    fun getOldMessage(
        roomId: Int,
        firstMessageId: Long
    ): Call {

        // Here the session query comes before roomId and firstMessageId, and the Long id is
        // written in full, so 1050 gives "&firstMessageId=1050".
        val actionUrl: String = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx?action=GetOldMessage&" + setting.getGetParam() +
                "&roomId=" + roomId + "&firstMessageId=" + firstMessageId
        val httpPost = Tools.httpGet(actionUrl)
        return okHttpClient.newCall(httpPost)
    }

    fun checkRoomAuth(roomId: Int): Call {
        val actionUrl: String = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx?action=CheckRoomAuth&" + setting.getGetParam() + "&roomId=" + roomId
        val httpPost = Tools.httpGet(actionUrl)
        return okHttpClient.newCall(httpPost)
    }

    fun joinChatRoom(roomId: Int): Call {
        // Joining uses a GET like the read calls, with roomId placed after the session query.
        val actionUrl: String = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx?action=JoinRoom&" + setting.getGetParam() + "&roomId=" + roomId
        val httpPost = Tools.httpGet(actionUrl)
        return okHttpClient.newCall(httpPost)
    }

    fun getRoomAllInOneV2(filterTypes: Byte): Call {
        // This action uses capitalized "Action" and "FilterTypes" keys; a Byte is written as
        // signed decimal, so -1 is sent as "-1", not 255.
        val actionUrl = setting.serverUrl + "CMTalk/Ashx/ChatRoom.ashx?Action=GetRoomAllInOneV2&" + setting.getGetParam() + "&FilterTypes=" + filterTypes
        val httpPost = Tools.httpGet(actionUrl)
        return okHttpClient.newCall(httpPost)
    }

}
