package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

/**
 * The kind of master to fetch, as the server's number.
 */
data class MasterType(val value: Int)
