/*
 * Pairs one creator with a list of managers, parsed from the Creator and Managers keys.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class ChannelManager(
    @SerializedName("Creator")
    val creator: Author,
    
    @SerializedName("Managers")
    val manager: List<Author> = emptyList()
)
