/*
 * Passes a successful binding's cellphone and password back through an Intent.
 * createSuccessDataIntent nests both values in a Bundle stored under a single extra key, and
 * getSuccessDataFromIntent reads that Bundle back into SuccessData.
 */
package com.privovio.loginlibrary

import android.content.Intent
import android.os.Bundle
import com.privovio.loginlibrary.module.variable.SuccessData

object VisitBindingHelper {

    /**
     * Writing and reading look up these same key names, so a key renamed on one side makes the
     * read find nothing.
     */
    private const val BUNDLE_KEY = "visit_bind_result_bundle_key"
    private const val CELLPHONE_KEY = "visit_bind_cellphone_key"
    private const val PASSWORD_KEY = "visit_bind_password_key"
    /**
     * 內部使用 設置成功結果的 Intent
     */
    internal fun createSuccessDataIntent(cellphone: String, password: String): Intent {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString(CELLPHONE_KEY, cellphone)
        bundle.putString(PASSWORD_KEY, password)
        return intent.putExtra(BUNDLE_KEY, bundle)
    }

    /**
     * 從 Intent 中取出成功結果
     * @param intent 結果的 intent
     * @return 結果對應的 [SuccessData] 物件，若資料異常則回傳 null
     */
    fun getSuccessDataFromIntent(intent: Intent?): SuccessData? {
        // A null intent, or one without the Bundle, returns null.
        val bundle = intent?.getBundleExtra(BUNDLE_KEY)
        return if (bundle != null) {
            // If a Bundle lacks either field, the result is still SuccessData, with the "" default
            // in place of that field.
            val cellphone = bundle.getString(CELLPHONE_KEY, "")
            val password = bundle.getString(PASSWORD_KEY, "")
            SuccessData(
                cellphone = cellphone,
                password = password
            )
        } else {
            null
        }
    }
}
