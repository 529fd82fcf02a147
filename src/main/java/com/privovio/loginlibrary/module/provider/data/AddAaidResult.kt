/*
 * Accepts an AddDeviceIdentificationComplete response and does nothing with it, so any server
 * error or exception gets only SimpleImplOnServiceResult's inherited handling.
 */
package com.privovio.loginlibrary.module.provider.data

import android.content.Context

import com.privovio.backend2.common.service.api.adddeviceidentification.AddDeviceIdentificationComplete
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult

internal class AddAaidResult(private val context: Context) : SimpleImplOnServiceResult<AddDeviceIdentificationComplete>(context) {
    override fun onCheckResponse(result: AddDeviceIdentificationComplete) {

    }
}
