/*
 * Static entry points, callable from Java, that forward log-listener registration to LoggerAdapter
 * and clear the stored session on log-out.
 */
package com.privovio.loginlibrary.util

import android.content.Context

import com.privovio.loginlibrary.module.log.LoggerAdapter
import com.privovio.loginlibrary.module.log.LoginEventListener
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType

object LoginHelper {

    /**
     * 註冊api log事件
     * @param listener 實作API類別
     */
    @JvmStatic
    fun registerEventListener(listener: LoginEventListener){
        LoggerAdapter.registerListener(listener)
    }

    /**
     * 移除api log事件
     */
    @JvmStatic
    fun removeEventListener(){
        LoggerAdapter.removeListener()
    }

    /**
     * 登出使用者
     * @param context 上下文
     */
    @JvmStatic
    fun logOut(context: Context){
        // Resets the session fields to the same defaults their getters return when unset. Account,
        // password, guest credentials and first-use flags are kept. Each assignment is a separate
        // asynchronous write: memberGuid and authToken go to the encrypted file, while memberPk
        // and the login types go to the plain file.
        LoginLibrarySharedPreferenceManager.getInstance(context).apply {
            memberGuid = ""
            memberPk = -1
            authToken = ""
            nowLoginType = LoginType.DEFAULT
            latestLoginType = LoginType.DEFAULT
        }
    }
}
