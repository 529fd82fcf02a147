package com.privovio.kotlinbackendlib.OkHttpService.NewNotesService.request

import com.google.gson.annotations.SerializedName

/**
 * 依據Tag取得超號筆記
 * @param appId 繫統代碼(paris)
 * @param authToken paris帳號身分辨認碼(cookie)
 * @param guid 設備唯一碼
 * @param tagIds 想查詢的tag id列表 ex 1,2,3
 * @param baseNoteId 指定baseNoteId表示向後前後超號撈取
 * @param fetchSize 取比baseNoteId數量
 */
data class NewGetNotesByTagsRequest(
    @SerializedName("appId")
    val appId: Int,
    @SerializedName("authToken")
    val authToken: String,
    @SerializedName("guid")
    val guid: String,
    @SerializedName("tagIds")
    val tagIds: List<Int>,
    @SerializedName("baseNoteId")
    val baseNoteId: Int,
    @SerializedName("fetchSize")
    val fetchSize: Int
)
