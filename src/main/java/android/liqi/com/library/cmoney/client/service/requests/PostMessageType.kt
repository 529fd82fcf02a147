/*
 * Models a message to post as one of three closed cases, each with its payload and a fixed
 * messageType.
 */
package android.liqi.com.library.cmoney.client.service.requests

import java.io.File

sealed class PostMessageType {
    abstract val messageType: Int

    data class Text(val content: String) : PostMessageType() {
        override val messageType = 1
    }

    data class Image(val filePath: String) : PostMessageType() {
        override val messageType = 2
        /**
         * Read from disk on every access; File.length gives 0 for a missing file.
         */
        val fileSize: Long
            get() = File(filePath).length()
    }

    data class Sticker(val urlString: String) : PostMessageType() {
        override val messageType = 4
    }
}
