package com.privovio.community.source.remote.service.talk.api

import com.google.gson.annotations.SerializedName
import com.privovio.backend2.base.model.exception.EmptyBodyException

/**
 * The chat server's answer: its response code and message, and what was asked for.
 */
data class TalkResponseBody<T>(
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?,
    @SerializedName("Data")
    val data: T?
) {
    /** What was asked for; an answer without it fails. */
    fun toRealResponse(): T = data ?: throw EmptyBodyException()
}
