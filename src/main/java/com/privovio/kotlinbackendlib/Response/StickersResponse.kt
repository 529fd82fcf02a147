/*
 * Extends BaseResponse with the sticker list, which stays null when the Stickers key is absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.Stickers
import com.google.gson.annotations.SerializedName

class StickersResponse : BaseResponse() {
    @SerializedName("Stickers")
    var stickers: ArrayList<Stickers>? = null
}
