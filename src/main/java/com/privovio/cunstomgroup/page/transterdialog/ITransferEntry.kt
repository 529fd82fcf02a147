/*
 * Host contract for moving an entry between custom groups: it supplies the group list and performs
 * the transfer.
 */
package com.privovio.cunstomgroup.page.transterdialog

import com.privovio.cunstomgroup.model.group.CustomGroupData

/**
 * 轉換到不同題材群組接口
 */
interface ITransferEntry {

    val customGroupData: List<CustomGroupData>?

    fun transferEntryToAnotherGroup(commKey: String, targetDocNo: Int, fromDocNo: Int)

}
