/*
 * Runs custom-group requests against CustomGroupWeb and reports each outcome through
 * OnCustomGroupApiResult callbacks instead of return values. Every public call launches a
 * coroutine on one shared IO scope, awaits a Result, and passes the needed payload field to the
 * matching success callback. A null payload field reports a SERVER error carrying an
 * EmptyBodyException. A failed Result is mapped to NETWORK for HttpException (rewrapped as
 * CMoneyHttpException) and to SERVER for anything else. Each error is tagged with an API constant
 * whose string resource names the failed action, and cancelRemote stops every call still running.
 */
package com.privovio.cunstomgroup.model.group

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.customgroup.service.CustomGroupWeb
import com.privovio.backend2.customgroup.service.api.addcustomgroup.NewCustomGroup
import com.privovio.backend2.customgroup.service.api.deletecustomgroup.DeleteCustomGroupComplete
import com.privovio.backend2.customgroup.service.api.getcustomgroupwithorderandlist.CustomGroupWithOrderAndList
import com.privovio.backend2.customgroup.service.api.updatecustomgroupname.UpdateCustomGroupNameComplete
import com.privovio.backend2.customgroup.service.api.updatecustomgrouporder.UpdateCustomGroupOrderComplete
import com.privovio.backend2.customgroup.service.api.updatecustomlist.UpdateCustomListComplete
import com.privovio.cunstomgroup.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Callbacks are invoked from inside coroutines on ioDispatcher, not on the caller's thread, so
 * receivers that touch UI must switch threads themselves; tests can pass a different dispatcher
 * here.
 */
class CustomGroupApi(private var apiParam: MemberApiParam,
                     private val apiImpl: CustomGroupWeb,
                     private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) : ICustomGroupApi {
    /**
     * Built on first use, so calling cancelRemote before any request creates the scope only to
     * cancel it. SupervisorJob keeps an exception in one launched request from cancelling the
     * other requests sharing this scope.
     */
    private val ioScope: CoroutineScope by lazy {
        CoroutineScope(ioDispatcher + SupervisorJob())
    }

    /**
     * Tags each error so the receiver knows which operation failed; getActionName returns a string
     * resource id describing that failure, not display text.
     */
    enum class API : IGetAction {
        FetchCustomGroupRefreshCache {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_fetch_custom_group_from_cache
            }
        },

        FetchCustomGroupFromServer {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_fetch_custom_group_from_server
            }
        },

        AddCustomGroup {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_add_group
            }
        },

        DeleteCustomGroup {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_delete_group
            }
        },

        SortCustomGroup {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_sort_group
            }
        },

        RenameCustomGroup {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_change_group_name
            }
        },

        AddStockInGroup {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_add_stock
            }
        },

        DeleteStockInGroup {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_delete_stock
            }
        },

        SortStockInGroup {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_sort_stock
            }
        },
        TransferStockToAnotherGroup {
            override fun getActionName(): Int {
                return R.string.custom_group_kit_error_transfer_stock
            }
        }
    }

    /**
     * Used when the call itself succeeded but a field the callback needs is null; a fresh
     * EmptyBodyException is created per report and always classified as SERVER.
     */
    private fun bodyNullNotify(api: API, onResult: OnCustomGroupApiResult) {
        onResult.onError(api = api, code = CustomGroupProvider.ErrorCode.SERVER, error = EmptyBodyException())
    }

    /**
     * Only forwards to onError, with the arguments in a different order; it adds no logging or
     * mapping of its own.
     */
    private fun errorDeal(onResult: OnCustomGroupApiResult, api: API, errorCode: CustomGroupProvider.ErrorCode, t: Throwable) {
        onResult.onError(api, errorCode, t)
    }

    /**
     * Sends the same request as fetchCustomGroupFromServer; the two differ only in which callback
     * receives the list and which API tag errors carry.
     */
    override fun fetchCustomGroupRefreshCache(onResult: OnCustomGroupApiResult){
        ioScope.launch {
            // Suspends inside the IO coroutine until the request finishes; failures arrive inside
            // the Result rather than being thrown here.
            val getCustomGroupResult: Result<CustomGroupWithOrderAndList> = apiImpl.getCustomGroupWithOrderAndList(apiParam = apiParam)

            getCustomGroupResult
                    .onSuccess {
                        // A null group list is treated as an empty body, while an empty list is
                        // passed on as an empty groupData. mapNotNull drops every entry that
                        // migrate returns null for: three server entries with one unconvertible
                        // give a two-item list.
                        it.group?.let { list ->
                            val customGroups = list.mapNotNull { modelSub ->
                                CustomGroupData.migrate(modelSub)
                            }
                            // Called at most once per request, and never together with onError for
                            // the same request.
                            onResult.onUpdateCustomGroupCache(groupData = customGroups)

                        } ?: bodyNullNotify(API.FetchCustomGroupRefreshCache, onResult)
                    }
                    .onFailure {
                        // HttpException is rewrapped so receivers get the status code and message
                        // without depending on the Retrofit type; every other throwable is passed
                        // through unchanged as SERVER.
                        when (it) {
                            is HttpException -> {
                                // it.code() is the HTTP status, for example 500, carried over into
                                // the CMoneyHttpException.
                                errorDeal(onResult, API.FetchCustomGroupRefreshCache, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            }
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.FetchCustomGroupRefreshCache, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> {
                                // Has the same effect as the ServerException branch; unknown
                                // failures are also reported as SERVER.
                                onResult.onError(API.FetchCustomGroupRefreshCache, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                        }
                    }
        }

    }

    /**
     * Same flow as the cache refresh, but the converted list goes to onFetchCustomGroupFromServer
     * and errors are tagged FetchCustomGroupFromServer.
     */
    override fun fetchCustomGroupFromServer(onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            val getCustomGroupResult: Result<CustomGroupWithOrderAndList> = apiImpl.getCustomGroupWithOrderAndList(apiParam = apiParam)

            getCustomGroupResult
                    .onSuccess {
                        // Same null-versus-empty rule and the same mapNotNull filtering as in the
                        // cache refresh.
                        it.group?.let { list ->
                            val customGroups = list.mapNotNull { modelSub ->
                                CustomGroupData.migrate(modelSub)
                            }
                            onResult.onFetchCustomGroupFromServer(groupData = customGroups)

                        } ?: bodyNullNotify(API.FetchCustomGroupFromServer, onResult)
                    }
                    .onFailure {
                        when (it) {
                            is HttpException -> {
                                errorDeal(onResult, API.FetchCustomGroupFromServer, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            }
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.FetchCustomGroupFromServer, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> {
                                onResult.onError(API.FetchCustomGroupFromServer, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                        }
                    }
        }

    }

    /**
     * Both docNo and docName must be present in the response; if either is null an empty-body
     * error is reported. The callback gets the server's docName, which shadows the requested one,
     * so any renaming the server does reaches the receiver.
     */
    override fun addCustomGroup(docName: String, onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            val addCustomGroupResult: Result<NewCustomGroup> = apiImpl.addCustomGroup(apiParam = apiParam, docName = docName)

            addCustomGroupResult
                    .onSuccess { responseData ->
                        responseData.docNo?.let { docNo ->
                            responseData.docName?.let { docName ->
                                onResult.onAddCustomGroup(docNo = docNo, docName = docName)

                            } ?: bodyNullNotify(API.AddCustomGroup, onResult)
                        } ?: bodyNullNotify(API.AddCustomGroup, onResult)

                    }
                    .onFailure {
                        // Same error mapping as the fetch calls, tagged AddCustomGroup.
                        when (it) {
                            is HttpException -> errorDeal(onResult, API.AddCustomGroup, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.AddCustomGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> errorDeal(onResult, API.AddCustomGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                        }
                    }
        }
    }

    /**
     * A response with isSuccess false still goes to onDeleteCustomGroup with false, not to
     * onError; docNo in the callback is the requested value echoed back.
     */
    override fun deleteCustomGroup(docNo: Int, onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            val deleteCustomGroupResult: Result<DeleteCustomGroupComplete> = apiImpl.deleteCustomGroup(apiParam = apiParam, docNo = docNo)

            deleteCustomGroupResult
                    .onSuccess { responseData ->
                        responseData.isSuccess?.let { isSuccess ->
                            onResult.onDeleteCustomGroup(isSuccess = isSuccess, docNo = docNo)

                        } ?: bodyNullNotify(API.DeleteCustomGroup, onResult)
                    }
                    .onFailure {
                        // Same mapping as the other calls, tagged DeleteCustomGroup.
                        when (it) {
                            is HttpException -> errorDeal(onResult, API.DeleteCustomGroup, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.DeleteCustomGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> errorDeal(onResult, API.DeleteCustomGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                        }
                    }
        }
    }

    /**
     * docNoList is sent in the order given and echoed unchanged to onSortCustomGroup, so the
     * receiver can apply that order when isSuccess is true.
     */
    override fun sortCustomGroup(docNoList: List<Int>, onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            val sortCustomGroupResult: Result<UpdateCustomGroupOrderComplete> = apiImpl.updateCustomGroupOrder(apiParam = apiParam, docNos = docNoList)

            sortCustomGroupResult
                    .onSuccess {
                        it.isSuccess?.let { isSuccess ->
                            onResult.onSortCustomGroup(isSuccess = isSuccess, docNoList = docNoList)

                        } ?: bodyNullNotify(API.SortCustomGroup, onResult)
                    }
                    .onFailure {
                        // Same mapping, tagged SortCustomGroup.
                        when (it) {
                            is HttpException -> errorDeal(onResult, API.SortCustomGroup, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.SortCustomGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> errorDeal(onResult, API.SortCustomGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                        }
                    }
        }
    }

    /**
     * On a non-null isSuccess the callback receives the requested docNo and newDocName, not values
     * read from the response.
     */
    override fun renameCustomGroup(docNo: Int, newDocName: String, onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            val renameCustomGroupResult: Result<UpdateCustomGroupNameComplete> = apiImpl.renameCustomGroup(apiParam = apiParam, docNo = docNo,
                    docName = newDocName)

            renameCustomGroupResult
                    .onSuccess {
                        it.isSuccess?.let { isSuccess ->
                            onResult.onRenameCustomGroup(isSuccess = isSuccess, docNo = docNo, newDocName = newDocName)

                        } ?: bodyNullNotify(API.RenameCustomGroup, onResult)
                    }
                    .onFailure {
                        // Same mapping, tagged RenameCustomGroup.
                        when (it) {
                            is HttpException -> errorDeal(onResult, API.RenameCustomGroup, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.RenameCustomGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> errorDeal(onResult, API.RenameCustomGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                        }
                    }
        }
    }

    /**
     * Sends the group's entire stockList through updateCustomList as the new list, not a single
     * stock to add, so newGroupData must already contain the added stock. Delete and sort send the
     * identical request; the three differ only in callback and error tag.
     */
    override fun addStockInGroup(newGroupData: CustomGroupData, onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            val addStockInGroupResult: Result<UpdateCustomListComplete> = apiImpl.updateCustomList(apiParam = apiParam,
                    docNo = newGroupData.docNo,
                    docName = newGroupData.docName,
                    docDetail = newGroupData.stockList)

            // isSuccess false is reported through onAddStockInGroup with newData unchanged; only a
            // null isSuccess becomes an error.
            addStockInGroupResult
                    .onSuccess {
                        it.isSuccess?.let { isSuccess ->
                            onResult.onAddStockInGroup(isSuccess = isSuccess, newData = newGroupData)

                        } ?: bodyNullNotify(API.AddStockInGroup, onResult)
                    }
                    .onFailure {
                        when (it) {
                            is HttpException -> errorDeal(onResult, API.AddStockInGroup, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.AddStockInGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> errorDeal(onResult, API.AddStockInGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                        }
                    }
        }
    }

    /**
     * newGroupData must already be the list with the stock removed; the server receives the full
     * remaining stockList.
     */
    override fun deleteStockInGroup(newGroupData: CustomGroupData, onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            val deleteStockInGroupResult: Result<UpdateCustomListComplete> = apiImpl.updateCustomList(apiParam = apiParam,
                    docNo = newGroupData.docNo,
                    docName = newGroupData.docName,
                    docDetail = newGroupData.stockList)

            // The callback returns the same newGroupData that was sent, whatever isSuccess says.
            deleteStockInGroupResult
                    .onSuccess {

                        it.isSuccess?.let { isSuccess ->
                            onResult.onDeleteStockInGroup(isSuccess = isSuccess, newData = newGroupData)

                        } ?: bodyNullNotify(API.DeleteStockInGroup, onResult)
                    }
                    .onFailure {
                        when (it) {
                            is HttpException -> errorDeal(onResult, API.DeleteStockInGroup, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.DeleteStockInGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> errorDeal(onResult, API.DeleteStockInGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                        }
                    }
        }
    }

    /**
     * The order of newGroupData.stockList is the order sent; the caller reorders it before
     * calling.
     */
    override fun sortStockInGroup(newGroupData: CustomGroupData, onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            val sortStockInGroupResult: Result<UpdateCustomListComplete> = apiImpl.updateCustomList(apiParam = apiParam,
                    docNo = newGroupData.docNo,
                    docName = newGroupData.docName,
                    docDetail = newGroupData.stockList)

            // Same success and null handling as add and delete, reported through
            // onSortStockInGroup.
            sortStockInGroupResult
                    .onSuccess {
                        it.isSuccess?.let { isSuccess ->
                            onResult.onSortStockInGroup(isSuccess = isSuccess, newData = newGroupData)

                        } ?: bodyNullNotify(API.SortStockInGroup, onResult)
                    }
                    .onFailure {
                        when (it) {
                            is HttpException -> errorDeal(onResult, API.SortStockInGroup, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = it.code(), message = it.message()))
                            is ServerException, is EmptyBodyException -> {
                                errorDeal(onResult, API.SortStockInGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                            }
                            else -> errorDeal(onResult, API.SortStockInGroup, CustomGroupProvider.ErrorCode.SERVER, it)
                        }
                    }
        }

    }

    /**
     * Both groups must already hold their final lists: toGroup including the moved stock,
     * fromGroup without it. Two full-list updates are made in sequence, target first, and the
     * source is written only after the target reports isSuccess true.
     */
    override fun transferStockToAnotherGroup(fromGroup: CustomGroupData, toGroup: CustomGroupData, onResult: OnCustomGroupApiResult) {
        ioScope.launch {
            //先更新目標分組(新增),成功後再更新來源分組(刪除)
            val addStockInGroupResult = apiImpl.updateCustomList(apiParam = apiParam,
                    docNo = toGroup.docNo,
                    docName = toGroup.docName,
                    docDetail = toGroup.stockList)

            // A failed first request goes straight to dealTransferError and the source group is
            // never updated.
            addStockInGroupResult
                    .onSuccess { addData ->
                        dealTransferAddSuccess(addData, fromGroup, toGroup, onResult)
                    }
                    .onFailure {
                        dealTransferError(it, onResult)
                    }
        }

    }

    /**
     * Suspending because it makes the second request in the same coroutine. isSuccess null reports
     * an empty body, false reports a failed transfer without touching the source, and true sends
     * the source update and reports that update's own isSuccess.
     */
    private suspend fun dealTransferAddSuccess(addData: UpdateCustomListComplete, fromGroup: CustomGroupData, toGroup: CustomGroupData,
                                               onResult: OnCustomGroupApiResult) {
        addData.isSuccess?.let { isSuccess ->
            if (isSuccess) {
                //新增成功才執行刪除
                val deleteStockTransferData = apiImpl.updateCustomList(apiParam = apiParam,
                        docNo = fromGroup.docNo,
                        docName = fromGroup.docName,
                        docDetail = fromGroup.stockList)

                // By this point the target list has already been saved on the server, so any
                // outcome here comes after the target change.
                deleteStockTransferData
                        .onSuccess {
                            // The isSuccess reported here comes from the source update only; the
                            // target's true result is not passed on separately.
                            it.isSuccess?.let { isSuccess ->
                                onResult.onTransferStockToAnotherGroup(isSuccess = isSuccess, fromData = fromGroup, toData = toGroup)

                            } ?: bodyNullNotify(API.TransferStockToAnotherGroup, onResult)
                        }
                        .onFailure {
                            // Uses the same tag as a failure of the first request, so the receiver
                            // cannot tell from the error which of the two updates failed.
                            dealTransferError(it, onResult)
                        }
            } else {
                //新增失敗直接返回結果(未做刪除)
                onResult.onTransferStockToAnotherGroup(isSuccess = isSuccess, fromData = fromGroup, toData = toGroup)
            }
        } ?: bodyNullNotify(API.TransferStockToAnotherGroup, onResult)
    }

    /**
     * Shared by both steps of the transfer; it follows the same NETWORK and SERVER mapping as the
     * other calls but always uses the TransferStockToAnotherGroup tag.
     */
    private fun dealTransferError(throwable: Throwable, onResult: OnCustomGroupApiResult) {
        when (throwable) {
            is HttpException -> errorDeal(onResult, API.TransferStockToAnotherGroup, CustomGroupProvider.ErrorCode.NETWORK, CMoneyHttpException(code = throwable.code(), message = throwable.message()))
            is ServerException, is EmptyBodyException -> {
                errorDeal(onResult, API.TransferStockToAnotherGroup, CustomGroupProvider.ErrorCode.SERVER, throwable)
            }
            else -> errorDeal(onResult, API.TransferStockToAnotherGroup, CustomGroupProvider.ErrorCode.SERVER, throwable)
        }
    }

    /**
     * Cancels the scope's SupervisorJob, which stops requests still in flight without any
     * callback. The scope cannot be restarted, so requests launched afterwards on this instance
     * never run their body.
     */
    override fun cancelRemote() {
        ioScope.cancel()
    }

    /**
     * Implemented by each API constant; the Int is an Android string resource id for that action's
     * error message.
     */
    interface IGetAction {
        fun getActionName(): Int
    }
}
