package com.privovio.loginlibrary.module.variable

/**
 * Holds the cellphone and password pair as given.
 */
internal data class SuccessData(
    val cellphone: String,
    val password: String
)
