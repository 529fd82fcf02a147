/*
 * Holds one tick query; SerializedName makes Gson write the fields as CommKey, StartSeqNo and
 * EndSeqNo.
 */
package com.privovio.backend2.additioninformationrevisit.service.api.getotherquery

import com.google.gson.annotations.SerializedName

data class SomeTickRequest(
    @SerializedName("CommKey")
    val commKey: String,

    @SerializedName("StartSeqNo")
    val startSeqNo: Long,

    @SerializedName("EndSeqNo")
    val endSeqNo: Long,
)
