package com.privovio.cunstomgroup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.privovio.cunstomgroup.model.datasource.DataSourceProvider
import com.privovio.cunstomgroup.model.datasource.IContentUpdate
import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent
import com.privovio.cunstomgroup.model.datasource.ICustomGroupHeadContent
import com.privovio.cunstomgroup.model.datasource.IDataSourceContentProvider
import com.privovio.cunstomgroup.model.datasource.IFetchStockData
import com.privovio.cunstomgroup.model.datasource.OnDataSourceProviderDeal
import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam

import kotlinx.coroutines.launch

/**
 * The view model for CustomGroup View Model.
 *
 * @param T1 The type of CustomGroupContent
 */
class DataSourceViewModel<T1 : ICustomGroupContent
        , T2 : IContentUpdate
        , T3 : CustomGroupFetchParam
        , T4 : ICustomGroupHeadContent
        , T5 : ICustomGroupContent>(
    contentProvider: IDataSourceContentProvider<T1>
    , fetchHelper: IFetchStockData<T1, T2, T3, T4, T5>
) : ViewModel(), OnDataSourceProviderDeal<T1, T2> {

    // Passes this view model as the callback, so provider results arrive through onReceiveNewData
    // and onReceiveRecoverData.
    private val sourceProvider =
        DataSourceProvider(contentProvider, fetchHelper, this)

    // Seeded lazily with the provider's current data, so observers get the existing snapshot
    // before any fetch completes.
    private val mutableDataMap: MutableLiveData<Map<String, T1>> by lazy {
        MutableLiveData<Map<String, T1>>().apply {
            value = sourceProvider.allData
        }
    }
    val dataMap: LiveData<Map<String, T1>> = mutableDataMap


    private val mutableError: MutableLiveData<DataSourceProvider.Error> by lazy {
        MutableLiveData<DataSourceProvider.Error>().apply {
            value = null
        }
    }
    val error: LiveData<DataSourceProvider.Error> = mutableError


    private val mutableUpdateData: MutableLiveData<List<T2>> by lazy {
        MutableLiveData<List<T2>>().apply {
            value = emptyList()
        }
    }
    val updateData: LiveData<List<T2>> = mutableUpdateData


    private val mutableIsFetch: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>().apply {
            value = false
        }
    }
    val isFetch: LiveData<Boolean> = mutableIsFetch


    /**
     * Gets the row data from map holder.
     *
     * @return The List of row data with type T1 extend [ICustomGroupContent].
     */
    fun getRows(): List<T1> {
        // Returns an empty list while no map has been set.
        return dataMap.value?.values?.toList() ?: emptyList()
    }

    /**
     * Fetch remote source from given param.
     *
     * @param param The fetch parameter.
     */
    fun fetchRemoteSource(param: T3) {
        // Setting the flag inside viewModelScope lets this be called off the main thread; the flag
        // is cleared again only by stopFetch or a recover callback.
        viewModelScope.launch {
            mutableIsFetch.value = true
        }
        sourceProvider.startFetch(param)
    }

    /**
     * Stop being consumer of source provider.
     */
    fun stopFetch() {
        // The flag is set on the main thread through viewModelScope, so it may update after stop()
        // has already run.
        viewModelScope.launch {
            mutableIsFetch.value = false
        }
        sourceProvider.stop()
    }

    // Callbacks may come from a worker thread, so values are set inside viewModelScope on the main
    // dispatcher. An error leaves updateData unchanged; new rows do not touch dataMap.
    override fun onReceiveNewData(dataSource: Map<String, T1>, newData: List<T2>, error: DataSourceProvider.Error?) {
        viewModelScope.launch {
            if (error != null) {
                mutableError.value = error
            } else {
                mutableUpdateData.value = newData
            }
        }
    }

    // Ends the fetch state on both outcomes; the full map replaces dataMap only when there is no
    // error, and a stale error is not cleared on success.
    override fun onReceiveRecoverData(dataSource: Map<String, T1>, error: DataSourceProvider.Error?) {
        viewModelScope.launch {
            mutableIsFetch.value = false
            if (error != null) {
                mutableError.value = error
            } else {
                mutableDataMap.value = dataSource
            }
        }
    }
}
