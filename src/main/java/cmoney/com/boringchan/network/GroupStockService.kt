/*
 * Caches the user's custom stock groups from MobileService and exposes them as Rx relays: one
 * relay per group keyed by docNo, a docNo-sorted list of all groups, and the set of every stock id
 * in any group. loadDataAndCheckIsRequestSuccess fills or refreshes the cache. Edit methods send a
 * changed copy to the server and push it into the relays only after a successful result. A lazily
 * built singleton registers with SharedManager, whose clear call drops all subscriptions and the
 * instance, so the next access builds a fresh one.
 */
package cmoney.com.boringchan.network

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import cmoney.com.boringchan.utility.compareTwoObjectCollectSame
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class GroupStockService private constructor(): SharedManager.SharedProtocol
{
    private val disposables = CompositeDisposable()

    /**  群組內所有股票代號資訊  */
    val groupInfoCollection = BehaviorRelay.createDefault<ArrayList<CustomTargets>>(ArrayList())

    // Emits a group's docNo after a change to its item list succeeds, from
    // updateCustomGroupItemList and deleteItemInGroup.
    val groupContentUpdated: PublishSubject<Int> = PublishSubject.create()

    // Each relay is created with a value, so the value!! reads below assume an entry is never
    // empty.
    private val groupCollect = hashMapOf<Int, BehaviorRelay<CustomTargets>>()


    /**   所有自定義群組內的股票 ids  */
    val relayIdsInGroupStock = BehaviorRelay.createDefault<Set<String>>(mutableSetOf())

    companion object  {
        private  var privateInstance : GroupStockService? = null
        val instance :GroupStockService
            get() {
                if (privateInstance == null) {
                    privateInstance = GroupStockService()
                    // Registration lets SharedManager call clear, which also nulls privateInstance
                    // so that a later access creates and registers a new service.
                    SharedManager.instance.sharedInstances.add(privateInstance as SharedManager.SharedProtocol)
                }
            return privateInstance!!
            }
    }

    // The item list is copied into a new ArrayList so that edits to the copy leave the cached
    // group untouched until the server accepts them.
    fun CustomTargets.clone() : CustomTargets {
        return CustomTargets(docNo = this.docNo,
            docName = this.docName,
            itemList = ArrayList<String>(this.itemList.toList()))
    }

    val allCustomGroup : MutableList<CustomTargets> get()
    {
        // Order follows the HashMap, not docNo.
        return groupCollect.values.map { it.value!! }.toMutableList()
    }

    fun getObservableGroup(docNO : Int): Observable<CustomTargets>
    {
        // Fallback example: with cached groups 3 and 7, asking for 5 returns group 3, the lowest
        // docNo. With no groups, a placeholder with docNo -99 is returned and is not stored.
        return when {
            groupCollect.containsKey(docNO) -> groupCollect[docNO]!!
            groupCollect.isNotEmpty() -> groupCollect.values.sortedBy { it.value!!.docNo }.first()
            else -> {
                // 預設顯示 未選取中 段數據
                BehaviorRelay.createDefault(CustomTargets(docNo = -99, docName = "", itemList = arrayListOf()))
            }
        }
    }

    override fun clear() {
        disposables.clear()
        privateInstance = null
    }

    fun loadDataAndCheckIsRequestSuccess(): Observable<Boolean>
    {
        // initial custom group
        return Observable.create { emitter ->
            // start user service data flow
            MobileService.getInstance().getCustomGroupList(
                guid = UserService.instance.guid ?: "",
                authToken = UserService.instance.authToken ?: "").subscribe{
                // Emits true or false for each server result and never completes, so one-shot
                // callers add take(1).
                result -> result.success {
                val allIds =  mutableSetOf<String>()
                it.forEach {groupInfo ->
                    val index = groupInfo.docNo
                    when {
                        // An existing relay is reused so that subscribers from getObservableGroup
                        // keep receiving updates.
                        groupCollect.containsKey(index) -> groupCollect[index]?.accept(groupInfo)
                        else -> groupCollect[index] = BehaviorRelay.createDefault(groupInfo)
                    }
                    groupInfo.itemList.forEach { id ->  allIds.add(id)  }
                   }
                // A group that the server no longer returns (deleted elsewhere) is dropped.
                groupCollect.keys.retainAll(it.map { groupInfo -> groupInfo.docNo })
                // Sorts the server's list in place, and that same list object becomes the value of
                // groupInfoCollection.
                if (it.size > 1) {it.sortBy { obj ->obj.docNo }}
                groupInfoCollection.accept(it)
                // The ids form a set, so a stock that sits in two groups appears once.
                relayIdsInGroupStock.accept(allIds)
                emitter.onNext(true)
                }
                result.failure { emitter.onNext(false) }
            }.addTo(disposables)
        }
    }

    fun updateCustomGroupItemList(docNo: Int, itemList: List<String>){
        val groupObj = groupCollect[docNo] ?: return
        val targetCopy = groupObj.value!!.clone()

        // 如果內容相同，則不更新
        if (compareTwoObjectCollectSame(targetCopy.itemList, itemList).not()) {
            targetCopy.itemList.clear()
            targetCopy.itemList.addAll(itemList)
            updateCustomGroupList(targetCopy) {
                if (it) {
                    // The cache and listeners change only after the server reports success.
                    groupObj.accept(targetCopy)
                    groupContentUpdated.onNext(docNo)
                    refreshIdsInGroup()
                }
            }
        }
    }

    /**  上下傳自定義群組內容  */
    fun updateCustomGroupList(customTargets: CustomTargets?, successAction : (Boolean) -> Unit = {})
    {
        // Null targets or a missing guid or token return silently, and successAction is then never
        // called.
        val copyCustomTargets = customTargets ?: return
        var guid = UserService.instance.guid ?: return
        var authToken = UserService.instance.authToken ?: return

        // successAction gets the server's Boolean only on a success result. A failure result calls
        // nothing.
        MobileService.getInstance().upDateCustomGroupList(guid = guid,
            authToken = authToken,
            customTargets = copyCustomTargets).subscribe { result -> result.success { successAction(it) } }.addTo(disposables)
    }

    // Rebuilds the id set from groupCollect, which holds the edited copies, rather than from
    // groupInfoCollection.
    private fun refreshIdsInGroup()
    {
        val allIds =  mutableSetOf<String>()
        groupCollect.values.forEach { it1 ->
            allIds.addAll(it1.value!!.itemList.toSet())
        }
        relayIdsInGroupStock.accept(allIds)
    }

    /**  刪除群組內容  */
    fun deleteItemInGroup(docNo: Int, targetId: String)
    {
        val groupObj = groupCollect[docNo] ?: return
        val configCopy = groupObj.value!!.clone()
        // Only the first matching id is removed. If the id is absent, the unchanged list is still
        // uploaded.
        configCopy.itemList.remove(targetId)
        updateCustomGroupList(customTargets = configCopy) {
            if (it) {
                groupObj.accept(configCopy)
                groupContentUpdated.onNext(docNo)
                refreshIdsInGroup()
            }
        }
    }

    /**   新增股票標的到增定群組內(不為全盤)  */
    fun addingSingleTargetToTargetGroup(targetId: String, docNo: Int, successAction : (Boolean) -> Unit = {})
    {
        // The new list is built from the cache, which adds made elsewhere (the search page's, through
        // the customgroup library) leave old: it is reloaded from the server first.
        loadDataAndCheckIsRequestSuccess().take(1).subscribe {
            // 群組 id 為非全盤
            val groupObj = groupCollect[docNo] ?: return@subscribe
            val groupCopy = groupObj.value!!.clone()
            // Checks the freshly reloaded cached value. If the id is already there, it returns
            // without calling successAction.
            if (groupObj.value!!.itemList.firstOrNull { it == targetId } != null) return@subscribe
            groupCopy.itemList.add(targetId)

            updateCustomGroupList(customTargets = groupCopy) {
                successAction(it)
                // A full reload after success refreshes every relay, including the id set.
                if (it) { this.loadDataAndCheckIsRequestSuccess().subscribe().addTo(disposables) }
            }
        }.addTo(disposables)
    }

    /**   更改群組名字  */
    fun updateGroupName(docNo: Int, docName: String)
    {
       // Mutates the cached objects in place and re-emits them. Both caches are updated because a
       // group relay may hold a clone that differs from the list entry.
       MobileService.getInstance().updateCustomGroupName(docNo, docName).subscribe { result -> result.success {
            if (it) {
                val instance = groupCollect[docNo]
                if (instance != null) {
                    // 同步更新群組名稱
                    instance.value!!.docName =docName
                    instance.accept(instance.value!!)
                }
                groupInfoCollection.value!!.firstOrNull { it.docNo == docNo}?.docName = docName
                groupInfoCollection.accept(groupInfoCollection.value!!)
            }
            } }.addTo(disposables)
    }



    /**   刪除群組  */
    fun deleteGroup(customTargets: CustomTargets)
    {
        MobileService.getInstance().deleteCustomGroup(customTargets.docNo).subscribe { result -> result.success {
            if (it) {
                groupCollect.remove(customTargets.docNo)
                // Removes by equality with the passed object.
                groupInfoCollection.value!!.remove(customTargets)
                groupInfoCollection.accept(groupInfoCollection.value!!)
                refreshIdsInGroup()
                }
            } }.addTo(disposables)
    }


    /** 新增一個空群組  */
    fun addGroup(docName: String)
    {
        MobileService.getInstance().addingCustomGroup(docName).subscribe { result -> result.success {
            // The new group is appended at the end of groupInfoCollection without re-sorting.
            groupCollect[it.docNo] = BehaviorRelay.createDefault(it)
            groupInfoCollection.value!!.add(it)
            groupInfoCollection.accept(groupInfoCollection.value!!)
            }}.addTo(disposables)
    }



}
