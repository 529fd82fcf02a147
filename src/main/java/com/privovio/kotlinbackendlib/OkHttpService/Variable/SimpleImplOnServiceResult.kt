/*
 * Base OnServiceResult with default handling: each callback passes checkFragment and then calls
 * its onCheck hook, of which only onCheckResponse must be implemented. Context and the optional
 * Fragment are held weakly, so the defaults skip UI work once the Context is collected. A server
 * error shows a short Toast. A SocketTimeoutException shows an AlertDialog while the Activity is
 * available, and every exception is logged.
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
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException

/**
 * 簡化 OnServiceResult
 * 可直接 onServiceResult，便可在必要的狀態下執行提示 Toast 或 AlertDialog 或 記錄錯誤訊息
 * 在 Fragment 被新增時會驗證 isAdd
 */
abstract class SimpleImplOnServiceResult<T> : OnServiceResult<T> {
	
	protected val mContext: WeakReference<Context>
	
	protected var mFragment: WeakReference<Fragment>? = null
	
	constructor(context: Context) {
		mContext = WeakReference(context)
	}
	
	constructor(context: Context, fragment: Fragment) : super() {
		mContext = WeakReference(context)
		mFragment = WeakReference(fragment)
	}
	
	final override fun onResponse(result: T) {
		if (!checkFragment()) return
		Log.d("onCheckResponse", "Execute")
		onCheckResponse(result)
	}
	
	final override fun onServerError(error: Error) {
		if (!checkFragment()) return
		onCheckServerError(error)
	}
	
	final override fun onException(exception: Exception) {
		if (!checkFragment()) return
		onCheckException(exception)
	}
	
	/**
	 * True when no Fragment was given or it was collected, so callbacks still run; only a live
	 * Fragment that isn't added blocks them.
	 */
	private fun checkFragment(): Boolean {
		return mFragment?.get()?.isAdded ?: true
	}
	
	abstract fun onCheckResponse(result: T)
	
	open fun onCheckServerError(error: Error) {
		mContext.get()?.let {
			Toast.makeText(it, "伺服器錯誤\n" + "錯誤碼：" + error.code + " 錯誤訊息：" + error.message, Toast.LENGTH_SHORT).show()
			Log.d("onCheckServerError", error.message + " " + error.code)
		}
	}
	
	open fun onCheckException(exception: Exception) {
		// Only timeouts get a dialog; other exceptions are just logged below.
		if (exception is SocketTimeoutException) {
			// 需要發起者自行在外部 new callback 的話，在此就不能 retrying 了
			val context = mContext.get() ?: return
			if (Tools.isActivityAvailable(context)) {
				AlertDialog.Builder(context, R.style.AlertDialogCustom)
					.setTitle("連線逾時或沒有網路")
					.setMessage("請將網路開啟或至網路狀況良好地方重試")
					.setPositiveButton("確定") { _, _ -> }
					.show()
			}
		}
		Log.d("onCheckException", exception.message ?: exception.toString())
	}
}
