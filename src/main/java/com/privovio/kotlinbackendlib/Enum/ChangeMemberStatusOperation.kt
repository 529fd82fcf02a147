package com.privovio.kotlinbackendlib.Enum

/**
 * value holds the operation code; codes run 1 to 7 and are unique.
 */
enum class ChangeMemberStatusOperation(val value: Int) {
    /// <summary>
    /// 接受成員加入。
    /// </summary>
    AcceptMember(0x1),

    /// <summary>
    /// 拒絕成員加入。
    /// </summary>
    RejectMember(0x2),

    /// <summary>
    /// 將成員移到黑名單。
    /// </summary>
    MoveBlackList(0x3),

    /// <summary>
    /// 將成員移出黑名單。
    /// </summary>
    MoveOutBlackList(0x4),

    /// <summary>
    /// 將指定成員指定為管理員(幹部)。
    /// </summary>
    AssignManager(0x5),

    /// <summary>
    /// 將指定管理員(幹部)指定為成員。
    /// </summary>
    AssignMember(0x6),

    /// <summary>
    /// 將成員「踢出」社團。
    /// </summary>
    KickOutMember(0x7),
}
