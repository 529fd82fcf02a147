/*
 * Supplies a view pager with one SingleCustomGroupPageFragment per CustomGroupData in a mutable
 * list, and titles each page with its docName. Each fragment gets its position and the shared
 * builder, style and search objects, but not the group itself. dataListChange compares a new list
 * with the held one. Only when they differ does it replace the contents in place and call
 * notifyDataSetChanged. The resume-only-current behavior lets only the visible page reach the
 * resumed state.
 */
package com.privovio.cunstomgroup.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.privovio.cunstomgroup.model.datasource.IContentUpdate
import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent
import com.privovio.cunstomgroup.model.datasource.ICustomGroupHeadContent
import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.page.customgroup.SingleCustomGroupPageFragment
import com.privovio.cunstomgroup.page.edit.ISearchStock
import com.privovio.cunstomgroup.stylesetting.customgroup.CustomGroupViewStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle

class CustomGroupFragmentPagerAdapter<T1 : ICustomGroupContent,
        T2 : IContentUpdate,
        T3 : CustomGroupFetchParam,
        T4 : ICustomGroupHeadContent,
        T5 : ICustomGroupContent>(
    fm: FragmentManager,
    private val dataList: MutableList<CustomGroupData>,
    private val fragmentBuilder: SingleCustomGroupPageFragment.Builder<T1, T2, T3, T4, T5>,
    private val styleSetting: CustomGroupViewStyle,
    private val editViewStyle: EditCustomGroupViewStyle,
    private val iSearchStock: ISearchStock
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return SingleCustomGroupPageFragment.newInstance(
            position = position,
            builder = fragmentBuilder,
            styleSetting = styleSetting,
            editViewStyle = editViewStyle,
            iSearchStock = iSearchStock
        )
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return dataList[position].docName
    }

    /**
     * The lists count as unchanged when their sizes match and every index has an equal docName and
     * docNo. Other fields are ignored, and two empty lists count as unchanged.
     */
    fun dataListChange(newList: List<CustomGroupData>) {
        if (dataList.size != newList.size) {
            clearAndAddAll(newList)
        } else {
            // For example, held [(A,1),(B,2)] and new [(A,1),(C,3)] give [true,false], so all is
            // false and the list is replaced.
            val same: Boolean = newList.mapIndexed { index, data ->
                val current = dataList[index]
                current.docName == data.docName && current.docNo == data.docNo
            }.all { it }

            if (!same) {
                clearAndAddAll(newList)
            }
        }
    }

    /**
     * This mutates the list passed to the constructor, so anything else holding that list sees the
     * new contents.
     */
    private fun clearAndAddAll(newList: List<CustomGroupData>) {
        dataList.apply {
            clear()
            addAll(newList)
        }
        notifyDataSetChanged()
    }
}
