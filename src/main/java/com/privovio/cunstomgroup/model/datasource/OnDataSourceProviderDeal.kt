/*
 * The listener DataSourceProvider calls after each merge. It gets the full keyed map and an
 * optional error, plus the incoming list for updates.
 */
package com.privovio.cunstomgroup.model.datasource

interface OnDataSourceProviderDeal<T1 : ICustomGroupContent, T2 : IContentUpdate> {
    fun onReceiveRecoverData(
        dataSource: Map<String, T1>,
        error: DataSourceProvider.Error?
    )

    fun onReceiveNewData(
        dataSource: Map<String, T1>,
        newData: List<T2>,
        error: DataSourceProvider.Error?
    )
}
