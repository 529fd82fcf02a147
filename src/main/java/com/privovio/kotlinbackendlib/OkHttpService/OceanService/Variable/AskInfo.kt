package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

/**
 * An article's question information; the same type as the mobile articles'.
 */
typealias AskInfo = com.privovio.kotlinbackendlib.Variable.AskInfo
