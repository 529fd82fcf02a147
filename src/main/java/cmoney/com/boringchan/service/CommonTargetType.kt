package cmoney.com.boringchan.service

/**
 * The custom push types, compared with a push's "commonTargetType" extra (0 means the push
 * carries none); each constant's Int code must not change.
 */
enum class CommonTargetType(val value: Int) {
    // 網址
    WEB_URL(1),

    // 聊天室
    ROOM_ID(2),

    // 新增文章
    DOC_NO(3),

    // 推播公告
    ANNOUNCEMENT(4),
}
