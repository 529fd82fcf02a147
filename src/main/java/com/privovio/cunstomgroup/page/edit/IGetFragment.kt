/*
 * Returns a fragment for an argument, identified by a tag string.
 */
package com.privovio.cunstomgroup.page.edit

import androidx.fragment.app.Fragment

interface IGetFragment {
    val tag: String
    fun getFragment(argument: EditCustomGroupFragmentArgument): Fragment

}
