/*
 * Fixed report reasons; the dialog and the request both use each one's text.
 */
package com.privovio.community.variable.forum

/**
 * Why a post is reported; [message] is both shown in the dialog and sent to the server.
 */
enum class ImpeachReason(val message: String) {
    Spam("垃圾訊息"),
    Abuse("人身攻擊"),
    Rumor("不實訊息"),
    Other("其他")
}
