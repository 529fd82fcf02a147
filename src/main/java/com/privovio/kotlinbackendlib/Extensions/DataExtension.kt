/*
 * Swaps list entries in place, checks strings against an email pattern and wraps epoch
 * milliseconds in a Date.
 */
package com.privovio.kotlinbackendlib.Extensions

import java.util.Date
import java.util.regex.Pattern

fun <T> MutableList<T>.swap(index1: Int, index2: Int) {
    val tmp = this[index1]
    this[index1] = this[index2]
    this[index2] = tmp
}

// 檢查Email是否合法
fun String.isEmailValid() : Boolean {
    if (this.isEmpty())
        return false
    // The text must end in a dot plus two or more letters.
    val regrex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
    val pattern = Pattern.compile(regrex)
    val matcher = pattern.matcher(this)
    return matcher.matches()
}

fun Long.toDate() : Date {
    return Date(this)
}
