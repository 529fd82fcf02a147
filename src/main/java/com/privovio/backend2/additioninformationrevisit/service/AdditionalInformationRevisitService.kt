/*
 * Declares the Retrofit endpoints, each a POST whose response is rows of string columns. Path
 * segments pick the type name or channels, query strings carry columns and key paths, and the body
 * carries the request parameters.
 */
package com.privovio.backend2.additioninformationrevisit.service

import com.privovio.backend2.additioninformationrevisit.service.api.request.GetRequestParam
import com.privovio.backend2.base.model.request.MemberApiParam
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AdditionalInformationRevisitService {

    /**
     * columns and keyNamePath are single strings, so list values must be joined into one string
     * before this call. The returned Response does not throw on HTTP error codes, so callers must
     * check it.
     */
    @POST("AdditionInformationRevisit/api/GetMultiple/{typeName}")
    suspend fun getMultiple(
        @Path("typeName") typeName: String,
        @Query("columns") columns: String,
        @Query("keyNamePath") keyNamePath: String,
        @Body param: GetRequestParam
    ): Response<List<List<String>>>

    /**
     * Sends MemberApiParam itself as the body and takes no key path.
     */
    @POST("AdditionInformationRevisit/api/GetAll/{typeName}")
    suspend fun getAll(
        @Path("typeName") typeName: String,
        @Query("columns") columns: String,
        @Body apiParam: MemberApiParam
    ): Response<List<List<String>>>

    @POST("AdditionInformationRevisit/api/GetTarget/{typeName}")
    suspend fun getTarget(
        @Path("typeName") typeName: String,
        @Query("keyNamePath") keyNamePath: String,
        @Query("columns") columns: String,
        @Body param: GetRequestParam
    ): Response<List<List<String>>>

    /**
     * Uses two path segments, one for the request type and one for the response type.
     */
    @POST("AdditionInformationRevisit/api/GetOtherQuery/{requestTypeString}/{responseTypeString}")
    suspend fun getOtherQuery(
        @Path("requestTypeString") requestType: String,
        @Path("responseTypeString") responseType: String,
        @Query("columns") columns: String,
        @Body param: GetRequestParam
    ): Response<List<List<String>>>

    /**
     * Takes no columns query; the channels travel only in the path.
     */
    @POST("AdditionInformationRevisit/api/Signal/Get/{channels}")
    suspend fun getSignal(
        @Path("channels") channels: String,
        @Body apiParam: MemberApiParam,
    ): Response<List<List<String>>>
}
