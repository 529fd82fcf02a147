/*
 * Which form a registration runs through; the cellphone page sets CELLPHONE before requesting the
 * SMS code.
 */
package com.privovio.loginlibrary.module.variable.loginlibraryenum

enum class RegisterType {
    CELLPHONE,
    EMAIL
}
