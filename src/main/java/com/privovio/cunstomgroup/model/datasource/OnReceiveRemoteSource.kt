/*
 * Callbacks a fetcher uses to deliver recovered rows or updates. error defaults to null, so
 * successful calls can leave it out.
 */
package com.privovio.cunstomgroup.model.datasource

interface OnReceiveRemoteSource<T1 : ICustomGroupContent, T2 : IContentUpdate> {

    fun onReceiveRecoverData(
        recoverData: List<T1>,
        error: DataSourceProvider.Error? = null
    )

    fun onReceiveNewData(
        newData: List<T2>,
        error: DataSourceProvider.Error? = null
    )
}
