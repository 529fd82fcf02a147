package com.privovio.kotlinbackendlib.Enum

import com.google.gson.annotations.SerializedName

/**
 * The JSON name is the decimal form of value; "0" is also read as CanBrowse.
 */
enum class MemberPosition(val value: Int) {

    /// <summary>
    /// 封鎖
    /// </summary>
    @SerializedName("1")
    BlackList(0x1),

    /// <summary>
    /// 審核中
    /// </summary>
    @SerializedName("4")
    Reviewing(0x4),

    /// <summary>
    /// 可瀏覽社團內容
    /// </summary>
    @SerializedName(value = "24", alternate = ["0"])
    CanBrowse(0x18),

    /// <summary>
    /// 成員
    /// </summary>
    @SerializedName("32")
    Member(0x20),

    /// <summary>
    /// 幹部
    /// </summary>
    @SerializedName("512")
    Cadre(0x200),

    /// <summary>
    /// 社長
    /// </summary>
    @SerializedName("2048")
    President(0x800),

}
