package com.privovio.kotlinbackendlib.Enum

import com.google.gson.annotations.SerializedName

/// <summary>
/// 參與社團方式
/// </summary>
enum class JoinMethod constructor(val value: Int) {
    /// <summary>
    /// 直接參與
    /// </summary>
    @SerializedName("1")
    Join(0x1),

    /// <summary>
    /// 等待社團同意加入
    /// </summary>
    @SerializedName("4")
    JoinUnderReview(0x4),
}
