/*
 * Implements CustomGroupWeb by forwarding each call to CustomGroupService and turning the raw
 * Response into a Result through the shared call helper. Every public method unpacks
 * MemberApiParam into appId, guid and authToken and passes the other arguments through unchanged,
 * so the only logic lives in call. Requests run on the injected dispatcher, Dispatchers.IO by
 * default. Any exception thrown on the way, including a network error from the request itself,
 * ends up as a Result failure rather than escaping.
 */
package com.privovio.backend2.customgroup.service

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.customgroup.service.api.addcustomgroup.NewCustomGroup
import com.privovio.backend2.customgroup.service.api.deletecustomgroup.DeleteCustomGroupComplete
import com.privovio.backend2.customgroup.service.api.getcustomgroupwithorderandlist.CustomGroupWithOrderAndList
import com.privovio.backend2.customgroup.service.api.updatecustomgroupname.UpdateCustomGroupNameComplete
import com.privovio.backend2.customgroup.service.api.updatecustomgrouporder.UpdateCustomGroupOrderComplete
import com.privovio.backend2.customgroup.service.api.updatecustomlist.UpdateCustomListComplete
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * customGroupServiceModule passes only service, so in the app every request runs on
 * Dispatchers.IO.
 */
internal class CustomGroupWebImpl(
    private val service: CustomGroupService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CustomGroupWeb {

    override suspend fun getCustomGroupWithOrderAndList(
        apiParam: MemberApiParam
    ): Result<CustomGroupWithOrderAndList> = call {
        service.getCustomGroupWithOrderAndList(apiParam.appId, apiParam.guid, apiParam.authToken)
    }

    override suspend fun addCustomGroup(apiParam: MemberApiParam, docName: String): Result<NewCustomGroup> =
        call { service.addCustomGroup(apiParam.appId, apiParam.guid, apiParam.authToken, docName) }

    override suspend fun renameCustomGroup(
        apiParam: MemberApiParam,
        docNo: Int,
        docName: String
    ): Result<UpdateCustomGroupNameComplete> = call {
        service.renameCustomGroup(apiParam.appId, apiParam.guid, apiParam.authToken, docNo, docName)
    }

    override suspend fun deleteCustomGroup(
        apiParam: MemberApiParam,
        docNo: Int
    ): Result<DeleteCustomGroupComplete> = call {
        service.deleteCustomGroup(apiParam.appId, apiParam.guid, apiParam.authToken, docNo)
    }

    override suspend fun updateCustomGroupOrder(
        apiParam: MemberApiParam,
        docNos: List<Int>
    ): Result<UpdateCustomGroupOrderComplete> = call {
        service.updateCustomGroupOrder(apiParam.appId, apiParam.guid, apiParam.authToken, docNos)
    }

    override suspend fun updateCustomList(
        apiParam: MemberApiParam,
        docNo: Int,
        docName: String,
        docDetail: List<String>
    ): Result<UpdateCustomListComplete> = call {
        service.updateCustomList(
            appId = apiParam.appId,
            guid = apiParam.guid,
            authToken = apiParam.authToken,
            docNo = docNo,
            docName = docName,
            docDetail = docDetail
        )
    }

    /**
     * Runs the request on the dispatcher. A non-2xx status fails with HttpException, a 2xx with no
     * body with EmptyBodyException, and a body with an error detail with ServerException.
     */
    private suspend fun <T : CMoneyError> call(request: suspend () -> Response<T>): Result<T> =
        withContext(dispatcher) {
            runCatching {
                val response = request()
                // Checked first, so an error status never reaches body handling; HttpException
                // keeps the response, so its status code stays available.
                if (!response.isSuccessful) throw HttpException(response)
                // A 2xx reply with no body, such as a 204, fails here instead of returning null.
                val result = response.body() ?: throw EmptyBodyException()
                // A body whose detail is null is the success case and is returned as the Result
                // value.
                val detail = result.detail ?: return@runCatching result
                // A present detail means the server reported an error. Code 5 with message "x"
                // becomes ServerException(5, "x"); a missing code gives -1, and a missing message
                // gives an empty string.
                throw ServerException(detail.code ?: -1, detail.message.orEmpty())
            }
        }
}
