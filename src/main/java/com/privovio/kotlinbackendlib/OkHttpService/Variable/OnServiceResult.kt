/*
 * Contract for a request's outcome: a result, a backend Error, or an unexpected exception.
 */
package com.privovio.kotlinbackendlib.OkHttpService.Variable

import com.privovio.kotlinbackendlib.Variable.Error

interface OnServiceResult<Result> {
	/**
	 * 如果要通知結果就繼承這個
	 */
	fun onResponse(result: Result)
	
	/**
	 * 後端發生問題在繼承這個
	 */
	fun onServerError(error: Error)
	
	/**
	 * 連線發生非預期錯誤的錯繼承這個
	 */
	fun onException(exception: Exception)
}
