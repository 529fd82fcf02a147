/*
 * Receivers for recovered rows and for new updates, with no error argument.
 */
package com.privovio.cunstomgroup.model.datasource

interface INeedData<T1:ICustomGroupContent,T2:IContentUpdate> {
    fun onReceiveRecoverData(recoverData: List<T1>)

    fun onReceiveNewData(newData: List<T2>)
}
