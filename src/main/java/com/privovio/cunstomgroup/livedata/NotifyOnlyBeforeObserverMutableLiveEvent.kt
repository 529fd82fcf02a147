/*
 * Makes setValue and postValue public, so code outside the class can emit events through the
 * parent's timestamping setValue.
 */
package com.privovio.cunstomgroup.livedata

class NotifyOnlyBeforeObserverMutableLiveEvent<T>:NotifyOnlyBeforeObserverLiveEvent<T>() {
    public override fun setValue(value: T?) {
        super.setValue(value)
    }

    public override fun postValue(value: T?) {
        super.postValue(value)
    }
}
