/*
 * Carries the credentials, source type and view style that EditCustomGroupGroup hands to
 * EditCustomGroupGroupFragment.newInstance.
 */
package com.privovio.cunstomgroup.page.edit

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle

class EditGroupArgument(
    val apiParam: MemberApiParam,
    val stockSourceType: StockSourceType,
    val editViewStyle: EditCustomGroupViewStyle
): EditCustomGroupFragmentArgument()
