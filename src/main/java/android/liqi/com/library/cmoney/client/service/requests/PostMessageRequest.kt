/*
 * Builds the chat-room request that posts a text, sticker or image message to a room as the given
 * guid. Text and sticker messages go out as plain params, with the content in Message or
 * StickerUrl. Image messages return null params and use multipartBody instead. That path shrinks
 * large files, derives a thumbnail at most 200 pixels wide, and uploads both files. The response
 * counts as success only when its ResponseCode equals 1.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.MultipartBody
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.utility.BitmapUtils
import android.liqi.com.library.utility.getBitmap
import android.liqi.com.library.utility.getCompressedImage
import android.liqi.com.library.utility.getCompressedUploadSizeImage
import android.liqi.com.library.utility.getFilePath
import android.liqi.com.library.utility.upLoadLimitSize
import android.widget.ImageView
import java.io.File

internal class PostMessageRequest(
    private val roomID: Int,
    private val messageType: PostMessageType,
    private val guid: String
) : CMTalkRequest.DataInterface<Boolean> {
    override val body: String?
        get() = null

    override val path: String
        get() = CMTalkRequest.Path.CHAT_ROOM.value

    /**
     * For Image the params are null, so the image fields come only from multipartBody.
     */
    override val params: List<Pair<String, Any>>?
        get() = if (messageType is PostMessageType.Image) {
            null
        } else {
            buildList {
                val items = listOf(
                    "Action" to CMTalkRequest.Action.POST_MESSAGE.value,
                    "RoomId" to roomID,
                    "Guid" to guid,
                    "MessageType" to messageType.messageType
                )
                addAll(items)
                // Message types other than Text and Sticker add no content field here.
                when (messageType) {
                    is PostMessageType.Text -> add("Message" to messageType.content)
                    is PostMessageType.Sticker -> add("StickerUrl" to messageType.urlString)
                    else -> {
                    }
                }
            }
        }

    override fun multipartBody(): List<MultipartBody>? {
        // The local copy lets the is-check smart-cast messageType to Image so that filePath can be
        // read.
        val messageType = this.messageType
        return if (messageType is PostMessageType.Image) {
            var itemUploadPath: String = messageType.filePath
            val length = File(itemUploadPath).length()

            if (length > BitmapUtils.upLoadLimitSize) {
                if (length > BitmapUtils.upLoadLimitSize) {
                    // A file that cannot be decoded keeps its path; as with a small one, no
                    // thumbnail is then made below.
                    BitmapUtils.getCompressedUploadSizeImage(
                        itemUploadPath,
                        scaleType = ImageView.ScaleType.CENTER,
                    )?.let { bitMap ->
                        itemUploadPath = BitmapUtils.getFilePath(bitMap)
                        bitMap.recycle()
                    }
                }
            }

            // Wider images are scaled to 200 pixels keeping their ratio. For example, 1000×800
            // gives w = 200 and h = 160. Images 200 wide or narrower reuse the upload file itself
            // as the thumbnail. If either step yields null, multipartBody returns null.
            val filePathThumbnail = BitmapUtils.getBitmap(itemUploadPath)?.let {
                if (it.width > 200) {
                    val w = 200.0
                    val h = it.height * (w / it.width)
                    BitmapUtils.getCompressedImage(
                        itemUploadPath,
                        ImageView.ScaleType.CENTER,
                        w,
                        h
                    )
                } else {
                    itemUploadPath
                }
            } ?: return null

            // The list has six fixed parts. Image holds the possibly recompressed file and
            // Thumbail holds the thumbnail path computed above.
            buildList {
                val items = listOf(
                    MultipartBody.Data(CMTalkRequest.Action.POST_MESSAGE.value, "Action"),
                    MultipartBody.Data(roomID.toString(), "RoomId"),
                    MultipartBody.Data(guid, "Guid"),
                    MultipartBody.Data(this@PostMessageRequest.messageType.messageType.toString(), "MessageType"),
                    MultipartBody.FileData(File(itemUploadPath), "Image", "image/jpeg"),
                    MultipartBody.FileData(File(filePathThumbnail), "Thumbail", "image/jpeg")
                )
                addAll(items)
            }
        } else {
            null
        }
    }

    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        // A response that does not parse to a JSON object gives false. Otherwise the inner return
        // exits with true only when ResponseCode is 1, so a code of 0 gives false.
        override fun deserialize(content: String): Boolean? {
            // ResponseCode 為 1 表示成功
            val json = JsonObjectDeserializer().deserialize(content)
            return json?.let {
                return it.get("ResponseCode").asInt == 1
            } ?: false
        }
    }
}
