/*
 * Default IGoToSingleDataPage that opens DefaultSingleDataActivity; having no state, it parcels
 * only a marker int that CREATOR reads back to make a new instance.
 */
package com.privovio.cunstomgroup.page.singledata

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class DefaultGoToSingleData : IGoToSingleDataPage {
    override fun getPageIntent(context: Context, key: String, name: String): Intent {
        return DefaultSingleDataActivity.createIntent(context, key, name)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<DefaultGoToSingleData> {
        override fun createFromParcel(parcel: Parcel): DefaultGoToSingleData? {
            // A marker of 0 yields null; writeToParcel always writes 1, so a parcel written by
            // this class always restores an instance.
            return parcel.readInt().takeUnless { it == 0 }?.let {
                DefaultGoToSingleData()
            }
        }

        override fun newArray(size: Int): Array<DefaultGoToSingleData?> {
            return arrayOfNulls(size)
        }

    }
}
