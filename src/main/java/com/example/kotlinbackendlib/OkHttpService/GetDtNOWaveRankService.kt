/*
 * Fetches wave rank data for either day or night. The parameter's type picks one of two service
 * calls, and neither call receives the parameter. Both results parse as GetDtNOWaveValueResponse.
 */
package com.example.kotlinbackendlib.OkHttpService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.example.kotlinbackendlib.Response.GetDtNOWaveValueResponse
import java.io.IOException

class GetDtNOWaveRankService: GetServiceBase<GetDtNOWaveRankService.GetDtNOParam, GetDtNOWaveValueResponse>() {
    class GetDtNOParam(val type: WaveRankType){
    }

    enum class WaveRankType{
        Day,
        Night
    }

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetDtNOParam) {
        super.startGetServiceAsync(param)
        mClass = GetDtNOWaveValueResponse::class.java
        // The when is an exhaustive expression, so a new enum value will not compile until it has
        // its own branch.
        mCall = when(param.type){
            WaveRankType.Day -> BackendService.mobileService.getDtNOWaveRank()
            WaveRankType.Night -> BackendService.mobileService.getNightDtnoWaveRank()
        }
        mCall.enqueue(mCallback)
    }
}
