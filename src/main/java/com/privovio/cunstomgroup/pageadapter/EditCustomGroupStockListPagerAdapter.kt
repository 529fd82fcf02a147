/*
 * Supplies a view pager with one EditCustomGroupSingleListPageFragment per CustomGroupData, titled
 * by docName. Each page gets its position plus the shared member parameters, source type, style
 * and transfer callback. onListChange keeps the held list in step: it replaces the contents in
 * place and notifies only when the size differs or some index differs in docName or docNo.
 */
package com.privovio.cunstomgroup.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.edit.EditCustomGroupSingleListPageFragment
import com.privovio.cunstomgroup.page.edit.ITransferStock
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle

class EditCustomGroupStockListPagerAdapter(
    fm: FragmentManager,
    private val apiParam: MemberApiParam,
    private val sourceType: StockSourceType,
    private val dataList: MutableList<CustomGroupData>,
    private val editViewStyle: EditCustomGroupViewStyle,
    private val iTransferStock: ITransferStock,
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getPageTitle(position: Int): CharSequence? {
        return dataList[position].docName
    }

    override fun getCount(): Int {
        return dataList.size
    }

    /**
     * Builds a new fragment on each call; the page receives its index into dataList, not the
     * CustomGroupData.
     */
    override fun getItem(position: Int): Fragment {
        return EditCustomGroupSingleListPageFragment.newInstance(
            apiParam,
            position,
            sourceType,
            editViewStyle,
            iTransferStock
        )
    }

    fun onListChange(groupDataList: List<CustomGroupData>) {
        if (dataList.size != groupDataList.size) {
            clearAndAddAll(groupDataList)
        } else {
            // For example, three held groups and three new ones where only the third docNo changed
            // give [true,true,false], which triggers a replace. A change of docName alone also
            // triggers it.
            val same: Boolean = groupDataList.mapIndexed { index, newData ->
                val oldData = dataList[index]
                oldData.docName == newData.docName && oldData.docNo == newData.docNo
            }.all { it }

            if (!same) {
                clearAndAddAll(groupDataList)
            }
        }
    }

    /**
     * The same list object given to the constructor is cleared and refilled, and then the pager is
     * told to refresh.
     */
    private fun clearAndAddAll(groupDataList: List<CustomGroupData>) {
        dataList.apply {
            clear()
            addAll(groupDataList)
        }
        notifyDataSetChanged()
    }
}
