package com.privovio.kotlinbackendlib.OkHttpService.Variable

import com.privovio.kotlinbackendlib.Variable.Error
import okhttp3.Call
import okhttp3.Callback

/**
 * Like OnServiceResult, but also hands back the call and callback so a handler can resend the
 * request.
 */
interface OnServiceResultAgain<Result> {
	/**
	 * 如果要通知結果就繼承這個
	 */
	fun onResponse(call: Call?, callback: Callback?, result: Result?)
	
	/**
	 * 後端發生問題在繼承這個
	 */
	fun onServerError(call: Call?, callback: Callback?, error: Error)
	
	/**
	 * 連線發生非預期錯誤的錯繼承這個
	 * @param call 不一定有值，所以有可能為 null
	 * @param callback 不一定有值，所以有可能為 null
	 * @param exception
	 */
	fun onException(call: Call?, callback: Callback?, exception: Exception)
}
