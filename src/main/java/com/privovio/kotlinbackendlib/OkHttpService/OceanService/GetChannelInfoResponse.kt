package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Variable.ChannelInfo

/**
 * 論壇資訊: the same fields as MobileService's channel info.
 */
typealias GetChannelInfoResponse = ChannelInfo
