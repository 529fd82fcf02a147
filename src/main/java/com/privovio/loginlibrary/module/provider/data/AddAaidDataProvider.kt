/*
 * Registers the stored advertising id with the backend through AddDeviceTokenService, and
 * AddAaidResult receives the outcome.
 */
package com.privovio.loginlibrary.module.provider.data

import android.content.Context
import com.privovio.loginlibrary.module.provider.rule.AddAaidProvider
import com.privovio.loginlibrary.module.service.mobileservice.normal.AddDeviceTokenService
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager

/**
 * Sends the saved advertising id (see DeviceTokenGetter) with the member; nothing when none is
 * saved yet.
 */
class AddAaidDataProvider : AddAaidProvider {
    override fun addAaid(context: Context) {
        val aaid = LoginLibrarySharedPreferenceManager.getInstance(context.applicationContext).aaid
        // isBlank also skips a value made only of spaces, such as "  ".
        if (aaid.isBlank()) return
        val service = AddDeviceTokenService()
        service.setResultEvent(AddAaidResult(context))
        // Started without a ServiceManager, so no screen is handed this call to cancel.
        service.startGetServiceBackgroundThread(aaid)
    }
}
