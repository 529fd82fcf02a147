/*
 * Maps an EditGroupArgument to a new EditCustomGroupGroupFragment built from its three values. Any
 * other argument subtype yields a plain empty Fragment. The tag is whatever string the constructor
 * received.
 */
package com.privovio.cunstomgroup.page.edit

import androidx.fragment.app.Fragment

internal class EditCustomGroupGroup(private val fragmentTag: String) : EditCustomGroupFragmentType() {
    override val tag: String
        get() = fragmentTag

    override fun getFragment(argument: EditCustomGroupFragmentArgument): Fragment {
        return if (argument is EditGroupArgument) {
            EditCustomGroupGroupFragment.newInstance(
                argument.apiParam,
                argument.stockSourceType,
                argument.editViewStyle
            )
        } else {
            Fragment()
        }
    }
}
