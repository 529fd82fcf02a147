package com.privovio.backend2.common.service.api.adddeviceidentification

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * Reply to adding a device identification (FIDO AAID) to the member.
 */
data class AddDeviceIdentificationComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
