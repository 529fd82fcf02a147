/*
 * Runs the channel search asynchronously through the inherited GET service fields.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class SearchChannelService : GetServiceBase<SearchChannelParam, SearchChannelResponse>()
{
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: SearchChannelParam)
    {
        // The base start step comes first; this class then sets mClass and mCall for the search.
        super.startGetServiceAsync(param)

        // 設定這隻 Service 的 Class
        mClass = SearchChannelResponse::class.java

        // 設定這隻 Service 的呼叫 Call
        mCall = BackendService.oceanService.searchChannel(param)

        // Enqueues only after both fields are assigned, handing the result to the inherited
        // mCallback.
        mCall.enqueue(mCallback)
    }
}
