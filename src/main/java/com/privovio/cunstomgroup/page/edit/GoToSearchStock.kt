/*
 * Implements ISearchStock by building a SearchActivity intent. It combines the caller's context,
 * position and apiParam with the source type, search style, add-stock dialog factory and
 * single-data intent creator given to its constructor. Because it is Parcelable, it can travel
 * inside a fragment arguments bundle.
 */
package com.privovio.cunstomgroup.page.edit

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.page.search.IAddStock
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.cunstomgroup.page.singledata.DefaultGoToSingleData
import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle

class GoToSearchStock(
    private val stockSourceType: StockSourceType = StockSourceType.TW,
    private val searchViewStyle: SearchViewStyle = SearchViewStyle(),
    private val iAddStock: IAddStock = AddEntryDialogFragment.Factory(),
    private val intentCreator: IGoToSingleDataPage = DefaultGoToSingleData()
): ISearchStock {
    override fun onClickGoToSearchStock(context: Context, position: Int, apiParam: ApiParam): Intent {
        return SearchActivity.createIntent(
            context = context,
            apiParam = apiParam,
            position = position,
            stockSourceType = stockSourceType,
            intentCreator = intentCreator,
            searchStyle = searchViewStyle,
            iAddStock = iAddStock
        )
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * The write order must match createFromParcel: the source type name, then the search style's
     * fields written inline without a class header, then the two Parcelables.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stockSourceType.name)
        searchViewStyle.writeToParcel(parcel, 0)
        parcel.writeParcelable(iAddStock, flags)
        parcel.writeParcelable(intentCreator, flags)
    }

    companion object CREATOR : Parcelable.Creator<GoToSearchStock> {
        override fun createFromParcel(parcel: Parcel): GoToSearchStock {
            // Reads in the same order as writeToParcel. Each !! throws if a value is missing, and
            // GoToSearchStock's class loader is used to rebuild the two nested Parcelables.
            return GoToSearchStock(
                stockSourceType = StockSourceType.valueOf(parcel.readString()!!),
                searchViewStyle = SearchViewStyle.CREATOR.createFromParcel(parcel),
                iAddStock = parcel.readParcelable(GoToSearchStock::class.java.classLoader)!!,
                intentCreator = parcel.readParcelable(GoToSearchStock::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<GoToSearchStock?> {
            return arrayOfNulls(size)
        }
    }
}
