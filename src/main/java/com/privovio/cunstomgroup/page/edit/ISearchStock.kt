/*
 * Builds the stock-search intent for a group position. It is Parcelable so it fits in a bundle.
 */
package com.privovio.cunstomgroup.page.edit

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.privovio.backend2.base.model.request.ApiParam

interface ISearchStock: Parcelable {
    fun onClickGoToSearchStock(context: Context,position: Int,apiParam: ApiParam): Intent
}
