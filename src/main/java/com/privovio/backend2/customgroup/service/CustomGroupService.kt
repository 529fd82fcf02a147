/*
 * Declares the custom-group endpoints that Retrofit turns into the CustomGroupService that
 * CustomGroupWebImpl calls for every CustomGroupWeb method. A group is named by the DocNo the
 * server assigns, which Add returns and the read call lists, and every later rename, delete or
 * list update must pass that number back. All methods return the raw Response, so status and body
 * checks are left to the caller.
 */
package com.privovio.backend2.customgroup.service

import com.privovio.backend2.customgroup.service.api.addcustomgroup.NewCustomGroup
import com.privovio.backend2.customgroup.service.api.deletecustomgroup.DeleteCustomGroupComplete
import com.privovio.backend2.customgroup.service.api.getcustomgroupwithorderandlist.CustomGroupWithOrderAndList
import com.privovio.backend2.customgroup.service.api.updatecustomgroupname.UpdateCustomGroupNameComplete
import com.privovio.backend2.customgroup.service.api.updatecustomgrouporder.UpdateCustomGroupOrderComplete
import com.privovio.backend2.customgroup.service.api.updatecustomlist.UpdateCustomListComplete
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Custom group endpoints, as form posts naming the member by AppId, Guid and AuthToken. A list
 * field (DocNos, DocDetail) is sent once per item, in order.
 */
interface CustomGroupService {

    @FormUrlEncoded
    @POST("CustomGroupService/api/CustomGroup/GetWithOrderAndList")
    suspend fun getCustomGroupWithOrderAndList(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String
    ): Response<CustomGroupWithOrderAndList>

    /**
     * Only the name is sent; the server picks the new group's DocNo and returns it in
     * NewCustomGroup.
     */
    @FormUrlEncoded
    @POST("CustomGroupService/api/CustomGroup/Add")
    suspend fun addCustomGroup(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocName") docName: String
    ): Response<NewCustomGroup>

    /**
     * Rename and Delete identify the group only by DocNo, alongside the member trio.
     */
    @FormUrlEncoded
    @POST("CustomGroupService/api/CustomGroup/Rename")
    suspend fun renameCustomGroup(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocNo") docNo: Int,
        @Field("DocName") docName: String
    ): Response<UpdateCustomGroupNameComplete>

    @FormUrlEncoded
    @POST("CustomGroupService/api/CustomGroup/Delete")
    suspend fun deleteCustomGroup(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocNo") docNo: Int
    ): Response<DeleteCustomGroupComplete>

    /**
     * docNos [3, 1, 2] goes out as DocNos=3&DocNos=1&DocNos=2, and an empty list sends no DocNos
     * field at all.
     */
    @FormUrlEncoded
    @POST("CustomGroupService/api/CustomGroup/UpdateOrder")
    suspend fun updateCustomGroupOrder(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocNos") docNos: List<Int>
    ): Response<UpdateCustomGroupOrderComplete>

    /**
     * DocName goes along with the list, so this call always carries a name for the group. A
     * docDetail of ["2330", "2317"] becomes two DocDetail fields, in that order.
     */
    @FormUrlEncoded
    @POST("CustomGroupService/api/CustomGroup/UpdateList")
    suspend fun updateCustomList(
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("DocNo") docNo: Int,
        @Field("DocName") docName: String,
        @Field("DocDetail") docDetail: List<String>
    ): Response<UpdateCustomListComplete>
}
