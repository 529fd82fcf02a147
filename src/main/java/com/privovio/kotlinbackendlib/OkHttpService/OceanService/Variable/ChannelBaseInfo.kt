package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

/**
 * The base information of a channel.
 */
typealias ChannelBaseInfo = com.privovio.kotlinbackendlib.Variable.ChannelInfo
