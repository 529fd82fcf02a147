/*
 * Keeps the merged rows of a custom stock group, keyed by content key. startFetch passes the
 * provider itself to the fetch helper as the receiver, so the helper's recovered data and new
 * updates come back into this class. Each callback merges its items into one insertion-ordered
 * map, creating rows for unseen keys from the content provider's default. It then hands the whole
 * map to onDataReceiveProvider.
 */
package com.privovio.cunstomgroup.model.datasource

import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam

/**
 * A function type with the same three inputs as the constructor, in the same order. Builder holds
 * one as creator.
 */
typealias NewDataSourceProvider<T1,T2,T3,T4,T5> = Function3<@ParameterName(
    name = "contentProvider"
) IDataSourceContentProvider<T1>, @ParameterName(name = "fetchHelper") IFetchStockData<T1, T2, T3, T4, T5>, @ParameterName(
    name = "onDataReceiveProvider"
) OnDataSourceProviderDeal<T1, T2>, DataSourceProvider<T1, T2, T3, T4, T5>>

open class DataSourceProvider<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent>(
    private val contentProvider: IDataSourceContentProvider<T1>,
    private val fetchHelper: IFetchStockData<T1, T2, T3, T4, T5>,
    private val onDataReceiveProvider: OnDataSourceProviderDeal<T1, T2>
) : OnReceiveRemoteSource<T5, T2> {

    class Builder<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent>(
        val creator: NewDataSourceProvider<T1, T2, T3, T4, T5>
    )

    // Because the map keeps insertion order, getRows lists rows in the order their keys first
    // arrived. Later merges into a key keep its place.
    private val _allData = LinkedHashMap<String, T1>()
    // This is the same map object exposed read-only, not a copy, so it always shows the latest
    // merges.
    val allData: kotlin.collections.Map<String, T1> = _allData

    protected fun getContentDefault(key: String): T1 = contentProvider.getDefault(key)

    fun getTitles(): Array<String> = contentProvider.title

    fun getRows(): List<T1> = _allData.values.toList()

    fun startFetch(param: T3) = fetchHelper.start(param, this)

    fun stop() = fetchHelper.stop()

    enum class Error {
        SERVER, NETWORK, AUTHTOKEN_IN_VALID
    }

    // A key not yet present gets a default row from the content provider; that row recovers from
    // the item and is then stored. An existing row recovers in place. Items are merged even when
    // the error is non-null, and the error is just passed on.
    override fun onReceiveRecoverData(recoverData: List<T5>, error: Error?) {
        recoverData.forEach {
            val key = it.key
            when (val content = _allData[key]) {
                null -> {
                    val default = getContentDefault(key)
                    default.recover(it)
                    _allData[key] = default
                }
                else -> {
                    content.recover(it)
                }
            }
        }
        onDataReceiveProvider.onReceiveRecoverData(allData, error)
    }

    // The merge matches recovery but calls update instead. The listener also receives the raw
    // newData list, so it can see which keys arrived.
    override fun onReceiveNewData(newData: List<T2>, error: Error?) {
        newData.forEach {
            val key = it.key
            when (val content = _allData[key]) {
                null -> {
                    val default = getContentDefault(key)
                    default.update(it)
                    _allData[key] = default
                }
                else -> {
                    content.update(it)
                }
            }
        }
        onDataReceiveProvider.onReceiveNewData(allData, newData, error)
    }
}
