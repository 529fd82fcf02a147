/*
 * Opens FragmentBaseActivity for a given key and can be passed in a Parcel, carrying no state of
 * its own.
 */
package cmoney.com.boringchan.view.group_stocks.new_

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage

class GoToBoringChanSingleStock : IGoToSingleDataPage {

    override fun getPageIntent(context: Context, key: String, name: String): Intent {
        return FragmentBaseActivity.getIntent(context,key)
    }

    override fun describeContents(): Int = 0


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nonzero marker is the only content written. createFromParcel builds a fresh instance
        // when it reads a nonzero value and returns null on zero.
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<GoToBoringChanSingleStock> {
        override fun createFromParcel(parcel: Parcel): GoToBoringChanSingleStock? {
            return if(parcel.readInt() != 0){
                GoToBoringChanSingleStock()
            } else null
        }

        override fun newArray(size: Int): Array<GoToBoringChanSingleStock?> {
            return arrayOfNulls(size)
        }
    }
}
