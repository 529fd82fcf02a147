/*
 * Carries the six values that EditCustomGroupStockList passes to
 * EditCustomGroupStockListFragment.newInstance, including the starting group position and the
 * search and transfer implementations.
 */
package com.privovio.cunstomgroup.page.edit

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle

class EditStockListArgument(
    val apiParam: MemberApiParam,
    val position: Int,
    val stockSourceType: StockSourceType,
    val iSearchStock: ISearchStock,
    val iTransferStock: ITransferStock,
    val editViewStyle: EditCustomGroupViewStyle
): EditCustomGroupFragmentArgument()
