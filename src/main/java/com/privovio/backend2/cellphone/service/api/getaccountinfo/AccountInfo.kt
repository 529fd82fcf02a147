/*
 * Member account details from getAccountInfo. Every field is nullable, so a partial reply still
 * parses, and success is still decided by the inherited ResponseCode rather than by any field
 * here.
 */
package com.privovio.backend2.cellphone.service.api.getaccountinfo

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

data class AccountInfo(
    @SerializedName("Cellphone")
    val cellphone: String?,
    @SerializedName("HasBindingAccount")
    val hasBindingAccount: Boolean?,
    @SerializedName("HasUnverifiedContactEmail")
    val hasUnverifiedContactEmail: Boolean?,
    @SerializedName("ContactEmail")
    val contactEmail: String?,
    @SerializedName("FbUrl")
    val fbUrl: String?,
    @SerializedName("FbMail")
    val fbMail: String?,
    @SerializedName("RegisterTime")
    val registerTime: Long?
) : CellphoneResponse()
