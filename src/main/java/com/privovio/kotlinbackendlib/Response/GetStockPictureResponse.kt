/*
 * Holds the stock picture reference returned in the "Image" field.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class GetStockPictureResponse {
    @SerializedName("Image")
    var imagePath: String = ""
}
