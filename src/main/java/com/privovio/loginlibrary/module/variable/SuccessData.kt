/*
 * Pairs a cellphone number with its password as plain strings.
 */
package com.privovio.loginlibrary.module.variable

data class SuccessData(
    val cellphone: String,
    val password: String
)
