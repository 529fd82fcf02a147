/*
 * The contract for a data source. start begins fetching with the given parameters and delivers
 * results to the receiver; stop ends fetching. DataSourceProvider passes itself as the receiver.
 */
package com.privovio.cunstomgroup.model.datasource

import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam

interface IFetchStockData<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent> {
    fun start(
        param: T3,
        onReceiveRemoteSource: OnReceiveRemoteSource<T5, T2>
    )

    fun stop()
}
