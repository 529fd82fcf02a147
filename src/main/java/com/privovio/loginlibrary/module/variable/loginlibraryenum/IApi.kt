/*
 * Contract for calls that identify themselves by an action string.
 */
package com.privovio.loginlibrary.module.variable.loginlibraryenum

/** An API call named by its action string. */
interface IApi {
    fun getAction(): String
}
