package com.privovio.cunstomgroup.model.group

/**
 * HTTP錯誤
 *
 * @property code 錯誤代號
 *
 * @param message 錯誤訊息
 */
class CMoneyHttpException(private val code: Int, message: String) : Exception(message)
