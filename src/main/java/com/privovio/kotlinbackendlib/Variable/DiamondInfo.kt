/*
 * Diamond level, interval and quantity filled by Gson; private setters keep them read-only
 * elsewhere, and each defaults to 0.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class DiamondInfo {
    @SerializedName("IntervalOfDiamondLevel")
    var intervalOfDiamondLevel:Int = 0
        private set
    @SerializedName("Level")
    var level:Int = 0
        private set
    @SerializedName("Quantity")
    var quantity:Int = 0
        private set
}
