/*
 * Wraps OnServiceResult so each callback reaches its onCheck counterpart only while the given
 * Fragment is added. Otherwise the result or error is dropped silently. The overrides are final.
 */
package com.privovio.kotlinbackendlib.OkHttpService.Variable

import androidx.fragment.app.Fragment
import com.privovio.kotlinbackendlib.Variable.Error

/**
 * 需要搭配Fragment被addView的判斷時繼承
 * 一樣需要繼承並 override onCheckException、onCheckResponse、onCheckServerError
 */
abstract class FragmentOnServiceResult<Result>(private val mFragment: Fragment) : OnServiceResult<Result> {
	/**
	 * 如果要通知結果就繼承這個
	 */
	final override fun onResponse(result: Result) {
		// Checked on every call, so a Fragment detached after the request began receives nothing.
		if (!mFragment.isAdded) return
		onCheckResponse(result)
	}
	
	/**
	 * 後端發生問題在繼承這個
	 */
	final override fun onServerError(error: Error) {
		if (!mFragment.isAdded) return
		onCheckServerError(error)
	}
	
	/**
	 * 連線發生非預期錯誤的錯繼承這個
	 */
	final override fun onException(exception: Exception) {
		if (!mFragment.isAdded) return
		onCheckException(exception)
	}
	
	abstract fun onCheckResponse(result: Result)
	
	abstract fun onCheckServerError(error: Error)
	
	abstract fun onCheckException(exception: Exception)
}
