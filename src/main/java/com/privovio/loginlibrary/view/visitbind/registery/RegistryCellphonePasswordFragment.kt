/*
 * These are the argument keys that pass the country code and cellphone into this step.
 */
package com.privovio.loginlibrary.view.visitbind.registery

private const val ARG_COUNTRY_CODE = "argument_country_code_key"
private const val ARG_CELLPHONE = "argument_cellphone"
