/*
 * Declares what a parent fragment exposes so that the page fragments under it share one data
 * layer: a content provider, a fetch helper and a data source, all on the same five type
 * parameters.
 */
package com.privovio.cunstomgroup.page.customgroup

import com.privovio.cunstomgroup.model.datasource.DataSourceProvider
import com.privovio.cunstomgroup.model.datasource.IContentUpdate
import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent
import com.privovio.cunstomgroup.model.datasource.ICustomGroupHeadContent
import com.privovio.cunstomgroup.model.datasource.IDataSourceContentProvider
import com.privovio.cunstomgroup.model.datasource.IFetchStockData
import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam

/**
 * SingleCustomGroupPageFragment casts its parent fragment to this type and builds its
 * DataSourceViewModel from contentProvider and fetchHelper.
 */
interface IProvideDataSource<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent>    {
    val contentProvider: IDataSourceContentProvider<T1>
    val fetchHelper: IFetchStockData<T1, T2, T3, T4, T5>
    val dataSource: DataSourceProvider<T1, T2, T3, T4, T5>
}
