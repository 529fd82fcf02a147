package com.privovio.kotlinbackendlib.Enum

// 會員關係類型
enum class Relation(val value: Int) {

    /// <summary>
    /// 所有曾經加入
    /// </summary>
    AllClub(0x3),

    /// <summary>
    /// 曾經建立。
    /// </summary>
    ClubCreated(0x4),

}
