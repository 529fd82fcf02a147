/*
 * Wraps the Retrofit service in suspend calls that return a Result instead of throwing. Each
 * method flattens its list arguments to comma-separated strings, builds the body where the
 * endpoint takes a value, and passes the call to request. request switches to the dispatcher and
 * turns a bad status or an empty body into a failed Result. getAll and getSignal send the member
 * param as it is; the other calls wrap it with a value in a GetRequestParam.
 */
package com.privovio.backend2.additioninformationrevisit.service

import com.privovio.backend2.additioninformationrevisit.service.api.getmultiple.IGetMultipleValue
import com.privovio.backend2.additioninformationrevisit.service.api.getotherquery.IGetOtherQueryValue
import com.privovio.backend2.additioninformationrevisit.service.api.request.GetRequestParam
import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * Joins list arguments with commas for the path and query strings; gson writes getTarget's values
 * into the request body.
 */
class AdditionalInformationRevisitWebImpl(
    private val gson: Gson,
    private val service: AdditionalInformationRevisitService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : AdditionalInformationRevisitWeb {

    override suspend fun getAll(
        apiParam: MemberApiParam,
        columns: List<String>,
        typeName: String
    ): Result<List<List<String>>> = request {
        // Columns are joined without spaces, so ["a","b"] becomes "a,b", and an empty list sends
        // an empty string.
        service.getAll(typeName = typeName, columns = columns.joinToString(","), apiParam = apiParam)
    }

    override suspend fun getMultiple(
        apiParam: MemberApiParam,
        typeName: String,
        columns: List<String>,
        keyNamePath: List<String>,
        iGetMultipleValue: IGetMultipleValue
    ): Result<List<List<String>>> = request {
        // The value is read from iGetMultipleValue only now, inside the call, on the dispatcher's
        // thread.
        service.getMultiple(
            typeName = typeName,
            columns = columns.joinToString(","),
            keyNamePath = keyNamePath.joinToString(","),
            param = apiParam.toRequestParam(iGetMultipleValue.getValue())
        )
    }

    override suspend fun getTarget(
        apiParam: MemberApiParam,
        typeName: String,
        columns: List<String>,
        keyNamePath: List<String>,
        value: List<String>
    ): Result<List<List<String>>> = request {
        // gson serializes the target list as JSON array text, so A and B become ["A","B"], which
        // is sent as the body's Value.
        service.getTarget(
            typeName = typeName,
            keyNamePath = keyNamePath.joinToString(","),
            columns = columns.joinToString(","),
            param = apiParam.toRequestParam(gson.toJson(value))
        )
    }

    override suspend fun getOtherQuery(
        apiParam: MemberApiParam,
        requestType: String,
        responseType: String,
        columns: List<String>,
        iGetOtherQueryValue: IGetOtherQueryValue
    ): Result<List<List<String>>> = request {
        service.getOtherQuery(
            requestType = requestType,
            responseType = responseType,
            columns = columns.joinToString(","),
            param = apiParam.toRequestParam(iGetOtherQueryValue.getValue())
        )
    }

    override suspend fun getSignal(
        apiParam: MemberApiParam,
        channels: List<String>
    ): Result<List<List<String>>> = request {
        service.getSignal(channels = channels.joinToString(","), apiParam = apiParam)
    }

    private fun MemberApiParam.toRequestParam(value: String) =
        GetRequestParam(appId = appId, guid = guid, authToken = authToken, value = value)

    /**
     * Runs the call on the dispatcher: a non-2xx status becomes HttpException and a missing body
     * EmptyBodyException, both inside the Result.
     */
    private suspend fun request(
        call: suspend () -> Response<List<List<String>>>
    ): Result<List<List<String>>> = withContext(dispatcher) {
        // Any exception from the call, network errors included, ends up as a failed Result rather
        // than propagating.
        runCatching {
            val response = call()
            // The status is checked before the body, so an error reply fails with HttpException
            // even if it carried a body.
            if (!response.isSuccessful) throw HttpException(response)
            response.body() ?: throw EmptyBodyException()
        }
    }
}
