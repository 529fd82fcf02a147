/*
 * Sends an evaluation request asynchronously through the inherited GET service fields mClass,
 * mCall and mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class SetEvaluationService : GetServiceBase<SetEvaluationParam, SetEvaluationResponse>()
{
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: SetEvaluationParam)
    {
        // The base start step runs before this class assigns its own response class and call.
        super.startGetServiceAsync(param)

        // 設定這隻 Service 的 Class
        mClass = SetEvaluationResponse::class.java

        // 設定這隻 Service 的呼叫 Call
        mCall = BackendService.oceanService.setEvaluation(param)

        // Enqueues only after mClass and mCall are set, so the reply goes to the inherited
        // mCallback.
        mCall.enqueue(mCallback)
    }
}
