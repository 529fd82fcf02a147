/*
 * Holds a channel id and an image file. It exposes them as two maps: one of text fields and one of
 * files. Each map is rebuilt on every read.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import java.io.File
import java.util.HashMap

data class UploadChannelImageParam(
        val channelId: Long,
        val file: File
) {
    val postParam: HashMap<String, String>
        get() {
            val postParam = HashMap<String, String>()
            // The id is sent as decimal text, for example 7L becomes "7".
            postParam["channelId"] = channelId.toString()
            return postParam
        }

    val fileParam: HashMap<String, File>
        get() {
            val fileParam = HashMap<String, File>()
            // Only the File reference is stored here; the file is not opened or read.
            fileParam["file"] = file
            return fileParam
        }
}
