/*
 * Builds the form fields for inviting member channels into a club.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

/**
 * 邀請朋友加入社團的傳遞參數
 */
data class InvitationParam(
        // 社團頻道ID
        val clubChannelId: Long,
        // 被邀請的朋友頻道ID列表
        val memberChannelIds: List<Long>
) {
    fun getPostParam(): HashMap<String, String> {
        val postParam = HashMap<String, String>()
        postParam["ClubChannelId"] = clubChannelId.toString()
        // All ids go into one value, joined with joinToString's default ", " separator; for
        // example, [5, 7] becomes "5, 7".
        postParam["MemberChannelIds"] = memberChannelIds.joinToString()

        return postParam
    }
}
