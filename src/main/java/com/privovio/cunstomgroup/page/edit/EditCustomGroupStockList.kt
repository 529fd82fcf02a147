/*
 * Maps an EditStockListArgument to a new EditCustomGroupStockListFragment carrying all six of its
 * values. Any other argument subtype yields an empty Fragment. The tag is the constructor's
 * string.
 */
package com.privovio.cunstomgroup.page.edit

import androidx.fragment.app.Fragment

internal class EditCustomGroupStockList(private val fragmentTag: String) : EditCustomGroupFragmentType() {
    override val tag: String
        get() = fragmentTag

    override fun getFragment(argument: EditCustomGroupFragmentArgument): Fragment {
        // Named arguments bind the argument's stockSourceType to the factory's sourceType
        // parameter.
        return if (argument is EditStockListArgument) {
            EditCustomGroupStockListFragment.newInstance(
                apiParam = argument.apiParam,
                position = argument.position,
                sourceType = argument.stockSourceType,
                iSearchStock = argument.iSearchStock,
                iTransferStock = argument.iTransferStock,
                editViewStyle = argument.editViewStyle
            )
        } else {
            Fragment()
        }
    }
}
