/*
 * Parcelable contract that builds the Intent opening a single-item page for a given key and name.
 */
package com.privovio.cunstomgroup.page.singledata

import android.content.Context
import android.content.Intent
import android.os.Parcelable

interface IGoToSingleDataPage : Parcelable {

    fun getPageIntent(context: Context, key: String, name: String): Intent

}
