/*
 * Counterpart of the simple base for OnServiceResultAgain, whose callbacks also carry the OkHttp
 * Call and Callback. Callbacks pass the same Fragment check and then reach onCheck hooks. On an
 * IOException the default dialog's retry button clones the Call and enqueues the clone with the
 * same Callback, because an OkHttp Call can run only once.
 */
package com.privovio.kotlinbackendlib.OkHttpService.Variable

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.privovio.kotlinbackendlib.R
import com.privovio.kotlinbackendlib.Tools
import com.privovio.kotlinbackendlib.Variable.Error
import okhttp3.Call
import okhttp3.Callback
import java.io.IOException
import java.lang.ref.WeakReference

abstract class SimpleImplOnServiceResultAgain<T> : OnServiceResultAgain<T> {
	
	protected val mContext: WeakReference<Context>
	
	protected var mFragment: WeakReference<Fragment>? = null
	
	/**
	 * @param context 方便進行 Toast 或 AlertDialog 的
	 */
	constructor(context: Context) {
		mContext = WeakReference(context)
	}
	
	/**
	 * @param context 方便進行 Toast 或 AlertDialog 的
	 * @param fragment 判斷是否有 addView
	 */
	constructor(context: Context, fragment: Fragment) {
		mContext = WeakReference(context)
		mFragment = WeakReference(fragment)
	}
	
	/**
	 * The result may be null and is handed to onCheckResponse as is.
	 */
	final override fun onResponse(call: Call?, callback: Callback?, result: T?) {
		if (!checkFragment()) return
		Log.d("onCheckResponse", "Execute")
		onCheckResponse(result)
	}
	
	final override fun onServerError(call: Call?, callback: Callback?, error: Error) {
		if (!checkFragment()) return
		onCheckServerError(error)
	}
	
	final override fun onException(call: Call?, callback: Callback?, exception: Exception) {
		if (!checkFragment()) return
		onCheckException(call, callback, exception)
	}
	
	/**
	 * False only for a live Fragment that isn't added; a missing or collected Fragment lets
	 * callbacks run.
	 */
	private fun checkFragment(): Boolean {
		return mFragment?.get()?.isAdded ?: true
	}
	
	abstract fun onCheckResponse(result: T?)
	
	open fun onCheckServerError(error: Error) {
		mContext.get()?.let {
			Toast.makeText(it, "伺服器錯誤\n" + "錯誤碼：" + error.code + " 錯誤訊息：" + error.message, Toast.LENGTH_SHORT).show()
			Log.d("onCheckServerError", error.message + " " + error.code)
		}
	}
	
	open fun onCheckException(call: Call?, callback: Callback?, exception: Exception) {
		// SocketTimeoutException is an IOException, so timeouts get this dialog too. If call or
		// callback is null, retry does nothing.
		if (exception is IOException) {
			val context = mContext.get() ?: return
			if (Tools.isActivityAvailable(context)) {
				AlertDialog.Builder(context, R.style.AlertDialogCustom)
					.setTitle("網路異常")
					.setMessage("請將網路開啟或至網路狀況良好地方重試")
					// 重試時複製原本的 call 再送出一次
					.setPositiveButton("重試") { _, _ ->
						callback?.let { call?.clone()?.enqueue(it) }
					}
					.show()
			}
		}
		Log.d("onCheckException", exception.message ?: exception.toString())
	}
}
