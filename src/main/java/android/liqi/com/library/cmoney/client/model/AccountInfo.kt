/*
 * Account profile read from JSON by Gson, each field bound to a capitalized key.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-arg constructor exists and absent keys keep these empty,
 * false or zero values.
 */
data class AccountInfo(
    @SerializedName("Account")
    val account: String = "",

    @SerializedName("ContactEmail")
    val contactEmail: String = "",

    @SerializedName("HasBindingAccount")
    val hasBindingAccount: Boolean = false,

    @SerializedName("HasUnverifiedContactEmail")
    val hasUnverifiedContactEmail: Boolean = false,

    @SerializedName("FbMail")
    val fbMail: String = "",

    @SerializedName("FbUrl")
    val fbUrl: String = "",

    @SerializedName("Cellphone")
    val cellPhone: String = "",

    @SerializedName("RegisterTime")
    val registerTime: Long = 0
)
