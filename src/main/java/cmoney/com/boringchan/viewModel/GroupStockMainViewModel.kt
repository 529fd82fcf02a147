/*
 * Shows the stocks of one chosen group and keeps a sorting method for each group. Changing
 * relayCurrentDocNo drives load(): its switchMap subscribes to that group in GroupStockService,
 * turns the item codes into symbols and sorts them by the group's method. It then publishes the
 * list through LiveData and points SimpleTickService at those codes. Sorting methods live in a
 * per-docNo map that is read lazily from shared preferences under the account guid and written
 * back only in onCleared. onVisible starts the subscription and onInVisible tears it down, so the
 * two are meant to alternate.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.network.GroupStockService
import cmoney.com.boringchan.network.SimpleTickService
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utils.SortingHelper
import android.liqi.com.library.finance.service.SymbolService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

class GroupStockMainViewModel: BaseViewModel() {
    /**
     * Starts at undefinedDocNo so that the first load requests group 0; load() then replaces this
     * value with the docNo of the group it receives.
     */
    val relayCurrentDocNo : BehaviorRelay<Int> = BehaviorRelay.createDefault(undefinedDocNo)
    val relayCurrentDocName: BehaviorRelay<String> = BehaviorRelay.createDefault("")
    /**
     * Every emission is copied into a new ArrayList ordered by order.
     */
    val observableGroupInfo = GroupStockService.instance.groupInfoCollection.map { targetList -> arrayListOf(*targetList.sortedBy { it.order }.toTypedArray()) }
    private val _liveDataFilteredSymbols = MutableLiveData<List<BoringChanSymbol>>(emptyList())
    val liveDataFilteredSymbols : LiveData<List<BoringChanSymbol>> = _liveDataFilteredSymbols

    private val _isTabSwitching = MutableLiveData(true)
    val isTabSwitching : LiveData<Boolean> = _isTabSwitching
    private val _liveCurrentPosition = MutableLiveData(0)
    val liveCurrentPosition : LiveData<Int> = _liveCurrentPosition

    /**
     * Holds View.VISIBLE or View.GONE as set by load(); it has no value until the first list
     * arrives.
     */
    val liveDataGroupEmptyLabelVisibility = MutableLiveData<Int>()

    private val _currentSortingMethod = MutableLiveData<SortingHelper.SortingMethod>()

    val currentSortingMethod : LiveData<SortingHelper.SortingMethod> = _currentSortingMethod

    private val _isToastShow = MutableLiveData(false)
    val isToastShow : LiveData<Boolean> = _isToastShow



    companion object {
        const val undefinedDocNo = 0
    }
    /**
     * Built on first access from load() or a sorting handler, then changed in place. It is saved
     * to preferences only in onCleared.
     */
    private val docNoSortingMethodMap: HashMap<Int, SortingHelper.SortingMethod> by lazy {
        getPreviousMap()

    }
    private val sharedPreferenceManager = SharedPreferenceManager.instance
    private val gson = Gson()


    fun onVisible(){
        load()
        _liveDataFilteredSymbols.value?.let {

        }
    }

    /**
     * Drops the load() subscription and stops ticks; onVisible must run again to resume updates.
     */
    fun onInVisible(){
        disposable.clear()
        SimpleTickService.instance.disconnect()
    }

    fun load(){
        // distinctUntilChanged stops a repeated docNo from restarting the chain, and switchMap
        // drops the previous group's stream when the number changes.
        relayCurrentDocNo
            .distinctUntilChanged().switchMap{ docNo ->
                val sortingMethod = docNoSortingMethodMap.get(docNo) ?: SortingHelper.SortingMethod.NONE
                // This sets LiveData values directly, so the relay has to emit on the main thread.
                _currentSortingMethod.value = sortingMethod
                _isToastShow.value = false
                Log.d(TAG,"_currentSortingMethod = " + _currentSortingMethod.value?.name)

                GroupStockService.instance.getObservableGroup(docNo).map {
                    // no group chosen yet: take over the doc number of the delivered group
                    if(docNo == undefinedDocNo){
                        // The new number passes distinctUntilChanged and restarts the switchMap.
                        // For example, relay 0 → group with docNo 5 delivered → accept(5) →
                        // subscribe to getObservableGroup(5).
                        relayCurrentDocNo.accept(it.docNo)
                    }
                    relayCurrentDocName.accept(it.docName)
                    // A code that SymbolService does not resolve becomes BoringChanSymbol(code),
                    // and symbols with a null or empty name are removed. The shown list can
                    // therefore be shorter than itemList.
                    sortingMethod.getSortedResult(
                        it.itemList
                            .map { code -> (SymbolService.getSymbol(code) as? BoringChanSymbol) ?: BoringChanSymbol(code) }
                            .filter { symbol -> !symbol.name.isNullOrEmpty() }
                            .toMutableList()
                    )
                }
            }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                if(it.isEmpty()){
                    liveDataGroupEmptyLabelVisibility.setValue(View.VISIBLE)
                }else{
                    liveDataGroupEmptyLabelVisibility.setValue(View.GONE)
                }
                _liveDataFilteredSymbols.value = it

                // connect is called again on every emission with the codes currently shown.
                SimpleTickService.instance.connect(it.map { symbol -> symbol.code })
            }, { error ->
                Log.e(TAG, "Failed to load group symbols", error)
            }).addTo(disposable)
    }

    /**
     * CUSTOM is recorded under the relay's current docNo, while the new item order is sent for the
     * docNo argument.
     */
    fun updateGroupStockOrdinal(docNo: Int,itemList : List<String>){
        _isToastShow.value = false
        relayCurrentDocNo.value?.let { currentDocNo ->
            docNoSortingMethodMap.set(currentDocNo, SortingHelper.SortingMethod.CUSTOM)
            _currentSortingMethod.value = SortingHelper.SortingMethod.CUSTOM
            GroupStockService.instance.updateCustomGroupItemList(docNo, itemList)
        }

    }
    fun deleteGroupStock(docNo:Int,code: String){
        GroupStockService.instance.deleteItemInGroup(docNo,code)
    }
    fun changeGroupName(docNo: Int,name: String){
        GroupStockService.instance.updateGroupName(docNo,name)
    }

    fun deleteGroup(customTargets: CustomTargets){
        GroupStockService.instance.deleteGroup(customTargets)
    }
    fun addGroup(name:String){
        GroupStockService.instance.addGroup(name)
    }

    fun reloadAgain(){
        BoringChanService.getInstance().loadInitData()
    }

    /**
     * Re-sorts the list already on screen without reloading. Observers that are active see
     * isToastShow go true and then false within this call.
     */
    fun clickSortingMethod(method: SortingHelper.SortingMethod){
        _isToastShow.value = true
        relayCurrentDocNo.value?.let { docNo ->
            docNoSortingMethodMap.set(docNo, method)
            _currentSortingMethod.value = method
            _liveDataFilteredSymbols.value = method.getSortedResult((_liveDataFilteredSymbols.value ?: emptyList()).toMutableList())
            _isToastShow.value = false
        }
    }

    /**
     * Like clickSortingMethod with CUSTOM, but the toast flag is only cleared.
     */
    fun setCustomSortingMethod(){
        _isToastShow.value = false
        relayCurrentDocNo.value?.let { docNo ->
            docNoSortingMethodMap.set(docNo, SortingHelper.SortingMethod.CUSTOM)
            _currentSortingMethod.value = SortingHelper.SortingMethod.CUSTOM
            _liveDataFilteredSymbols.value = SortingHelper.SortingMethod.CUSTOM.getSortedResult((_liveDataFilteredSymbols.value ?: emptyList()).toMutableList())
        }
    }

    fun switchCustomGroup(docNo: Int){
        relayCurrentDocNo.accept(docNo)
    }
    /**
     * Returns NONE until load() has chosen a method.
     */
    fun getSortingMethod() : SortingHelper.SortingMethod{
         return _currentSortingMethod.value ?: SortingHelper.SortingMethod.NONE
    }
    /**
     * Returns a fresh empty map when there is no saved account or no stored entry for it.
     */
    private fun getPreviousMap(): HashMap<Int, SortingHelper.SortingMethod>{
        val guid = UserService.instance.savedAccount?.guid ?: return HashMap()
        val userMap = getUserSortingMap()[guid] ?: return HashMap()
        return userMap
    }
    /**
     * The preference holds JSON that maps guid → (docNo → method); an empty value is read as an
     * empty map.
     */
    private fun getUserSortingMap() : HashMap<String, HashMap<Int,SortingHelper.SortingMethod>>{
        val previousSharePreferencesValue = sharedPreferenceManager.getSharedPreferencesValue("customGroupSortingMethod","")

        val previousUserSortingMap =  if(previousSharePreferencesValue.isEmpty())
            HashMap<String, HashMap<Int,SortingHelper.SortingMethod>>()
        else
            gson.fromJson<HashMap<String, HashMap<Int,SortingHelper.SortingMethod>>>(previousSharePreferencesValue, object:TypeToken<HashMap<String, HashMap<Int,SortingHelper.SortingMethod>>>(){}.getType())

        return previousUserSortingMap
    }
    /**
     * Reads the whole stored map and replaces only this guid's entry, so other accounts' entries
     * are kept. Without an account nothing is written.
     */
    private fun setUserSortingMap(docNoSortingHashMap: HashMap<Int, SortingHelper.SortingMethod>){
        val guid = UserService.instance.savedAccount?.guid ?: return
        val userMap = getUserSortingMap()
        userMap.set(guid,docNoSortingHashMap)
        val userMapJsonString = gson.toJson(userMap)
        sharedPreferenceManager.setSharedPreferencesValue("customGroupSortingMethod",userMapJsonString)
    }
    fun setCurrentPosition(position: Int){
        _liveCurrentPosition.value = position
    }

    override fun onCleared() {
        // Reading the lazy map here loads it first if it was never used. Any change made during
        // the ViewModel's life is persisted only at this point.
        this.setUserSortingMap(this.docNoSortingMethodMap)
        super.onCleared()
    }
}
