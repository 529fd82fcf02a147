/*
 * Declares the coroutine API for a member's custom groups, one method per CustomGroupService
 * endpoint, with MemberApiParam standing in for AppId, Guid and AuthToken. CustomGroupWebImpl
 * implements it, and customGroupServiceModule binds it for Koin as a singleton.
 */
package com.privovio.backend2.customgroup.service

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.customgroup.service.api.addcustomgroup.NewCustomGroup
import com.privovio.backend2.customgroup.service.api.deletecustomgroup.DeleteCustomGroupComplete
import com.privovio.backend2.customgroup.service.api.getcustomgroupwithorderandlist.CustomGroupWithOrderAndList
import com.privovio.backend2.customgroup.service.api.updatecustomgroupname.UpdateCustomGroupNameComplete
import com.privovio.backend2.customgroup.service.api.updatecustomgrouporder.UpdateCustomGroupOrderComplete
import com.privovio.backend2.customgroup.service.api.updatecustomlist.UpdateCustomListComplete

/**
 * A member's custom stock groups. Failures come back inside Result: HttpException for an HTTP
 * error, EmptyBodyException for no body, ServerException for an error in the body.
 */
interface CustomGroupWeb {
    /**
     * The read call takes nothing beyond the member; every group comes back with its DocNo, which
     * the calls below need.
     */
    suspend fun getCustomGroupWithOrderAndList(apiParam: MemberApiParam): Result<CustomGroupWithOrderAndList>

    /**
     * The returned NewCustomGroup carries the DocNo that rename, delete and list updates need
     * later.
     */
    suspend fun addCustomGroup(apiParam: MemberApiParam, docName: String): Result<NewCustomGroup>

    /**
     * docNo picks the group, and docName is the name it is given.
     */
    suspend fun renameCustomGroup(
        apiParam: MemberApiParam,
        docNo: Int,
        docName: String
    ): Result<UpdateCustomGroupNameComplete>

    /**
     * docNo comes from a listed group or from addCustomGroup's reply.
     */
    suspend fun deleteCustomGroup(apiParam: MemberApiParam, docNo: Int): Result<DeleteCustomGroupComplete>

    /**
     * @param docNos every group number, in the new order
     */
    suspend fun updateCustomGroupOrder(
        apiParam: MemberApiParam,
        docNos: List<Int>
    ): Result<UpdateCustomGroupOrderComplete>

    /**
     * Replaces the group's whole stock list with docDetail.
     */
    suspend fun updateCustomList(
        apiParam: MemberApiParam,
        docNo: Int,
        docName: String,
        docDetail: List<String>
    ): Result<UpdateCustomListComplete>
}
