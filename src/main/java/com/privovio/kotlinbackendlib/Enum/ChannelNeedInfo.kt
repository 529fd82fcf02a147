package com.privovio.kotlinbackendlib.Enum

/**
 * Each value is a distinct single bit, so any set of fields combines into one Int mask.
 */
enum class ChannelNeedInfo constructor(val value : Int) {
    /// <summary>
    /// 取得社團的敘述。
    /// </summary>
    Description(0x0000_0001),

    /// <summary>
    /// 取得社團的圖片。
    /// </summary>
    Image(0x0000_0002),

    /// <summary>
    /// 取得社團粉絲人數。
    /// </summary>
    FansCount(0x0000_0004),

    /// <summary>
    /// 取得社團喜歡數。
    /// </summary>
    LikeCount(0x0000_0008),

    /// <summary>
    /// 取得社團文章數。
    /// </summary>
    ArticleCount(0x0000_0010),

    /// <summary>
    /// 取得社團是否已追蹤。
    /// </summary>
    IsFollowed(0x0000_0020),

    /// <summary>
    /// 取得會員等級資訊。
    /// </summary>
    LevelInfo(0x0000_0040),

    /// <summary>
    /// 取得使用者鑽石資訊。
    /// </summary>
    DiamondInfo(0x0000_0080),

    /// <summary>
    /// 取得社團的回答數。
    /// </summary>
    AnswersCount(0x0000_0100),

    /// <summary>
    /// 取得社團的關注度數。
    /// </summary>
    AttentionCount(0x0000_0200),

    /// <summary>
    /// 取得使用者加入社團時間。
    /// </summary>
    MemberRegisterTime(0x0000_0400),

    /// <summary>
    /// 取得社團的吉祥物資訊。
    /// </summary>
    ClubInfo(0x0000_0800),

    /// <summary>
    /// 取得目前使用者在社團內的吉祥物資訊。
    /// </summary>
    MemberClubInfo(0x0000_1000),

    /// <summary>
    /// 取得社團的評鑑資訊。
    /// </summary>
    EvaluationInfo(0x0000_2000),

    /// <summary>
    /// 取得目前使用者的評鑑資訊。
    /// </summary>
    MemberEvaluationInfo(0x0000_4000),

    /// <summary>
    /// 取得檢視者的 ViewerClubInfo 資訊。
    /// </summary>
    ViewerClubInfo(0x0000_8000);

    /**
     * Accumulates a mask by adding and subtracting flag values; e.g. Description and Image give 1
     * + 2 = 3.
     */
    class ChannelNeedInfoBuilder {
        private var mNeedInfoValue = 0

        /**
         * Each call adds every listed value once per occurrence, so the result stays a clean mask
         * only when each flag appears once.
         */
        fun addChannelNeedInfo(vararg fields: ChannelNeedInfo) {
            fields.forEach{ mNeedInfoValue += it.value }
        }

        fun addChannelNeedInfo(fields: List<ChannelNeedInfo>) {
            fields.forEach { mNeedInfoValue += it.value }
        }

        /**
         * Subtracts each value whether or not it was added before; e.g. removing Image from 1
         * gives -1.
         */
        fun removeChannelNeedInfo(vararg fields: ChannelNeedInfo) {
            fields.forEach{ mNeedInfoValue -= it.value }
        }

        fun removeChannelNeedInfo(fields: List<ChannelNeedInfo>) {
            fields.forEach { mNeedInfoValue -= it.value }
        }

        /**
         * Returns 0 when nothing was added.
         */
        fun build() : Int {
            return mNeedInfoValue
        }
    }
}
