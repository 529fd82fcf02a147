/*
 * Supplies column titles, plus a default row that DataSourceProvider creates for unseen keys.
 */
package com.privovio.cunstomgroup.model.datasource

interface IDataSourceContentProvider<T1 : ICustomGroupContent> {
    val title: Array<String>
    fun getDefault(key: String): T1
}
