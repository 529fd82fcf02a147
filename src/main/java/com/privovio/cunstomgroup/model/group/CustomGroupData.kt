/*
 * Holds one custom stock group as its document number, name and list of stock codes. The
 * companion's two migrate overloads turn the backend types SingleGroupWithOrderAndList and
 * SingleGroupAndList into this form by the same rule: docNo, docName and itemList must all be
 * non-null, or the result is null. For example, docNo 5 with a null docName gives null, not a
 * partial group.
 */
package com.privovio.cunstomgroup.model.group

import com.privovio.backend2.customgroup.service.api.getcustomgroupandlist.SingleGroupAndList
import com.privovio.backend2.customgroup.service.api.getcustomgroupwithorderandlist.SingleGroupWithOrderAndList

/**
 * 合併自選股特定清單的檔案內容
 *
 * @property docNo 文件代號
 * @property docName 名稱
 * @property stockList 股票代號清單, ex: 2300.TW
 */
data class CustomGroupData(
    val docNo: Int,
    val docName: String,
    val stockList: List<String>
) {
    companion object {

        /**
         * 將[SingleGroupWithOrderAndList]轉換成該Provider內部使用[CustomGroupData]
         *
         * @return 任一欄位為null時回傳null
         */
        @JvmStatic
        fun migrate(raw: SingleGroupWithOrderAndList): CustomGroupData? {
            var groupData: CustomGroupData? = null

            // Copied into locals so the null check below smart-casts them to non-null types for
            // the constructor.
            val docNo = raw.docNo
            val docName = raw.docName
            val itemList = raw.itemList

            if(docNo != null && docName != null && itemList != null) {
                groupData = CustomGroupData(docNo, docName, itemList)
            }

            return groupData
        }

        fun migrate(raw: SingleGroupAndList): CustomGroupData? {
            var groupData: CustomGroupData? = null

            val docNo = raw.docNo
            val docName = raw.docName
            val itemList = raw.itemList

            if(docNo != null && docName != null && itemList != null) {
                groupData = CustomGroupData(docNo, docName, itemList)
            }

            return groupData
        }
    }
}
