package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

/**
 * The channel of an article's author.
 */
typealias AuthorChannelInfo = com.privovio.kotlinbackendlib.Variable.ChannelInfo
