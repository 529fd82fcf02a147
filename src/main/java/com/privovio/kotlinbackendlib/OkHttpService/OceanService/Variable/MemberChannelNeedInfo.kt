package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

/**
 * The channel fields a request asks for; each value is one bit of the NeedInfo mask.
 */
typealias MemberChannelNeedInfo = com.privovio.kotlinbackendlib.Enum.ChannelNeedInfo
