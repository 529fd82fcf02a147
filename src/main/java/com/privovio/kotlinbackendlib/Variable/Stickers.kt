/*
 * Holds a folder icon and sticker URLs; both stay null unless the JSON supplies them.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class Stickers
{
    @SerializedName("FolderIcon")
    var FolderIcon: String? = null

    @SerializedName("StickerUrls")
    var StickerUrls: ArrayList<String>? = null


}
