/*
 * Maps a post's stance on a stock to the number the server expects. The SerializedName on each
 * constant makes Gson write that digit as a JSON string instead of the constant's name.
 */
package com.privovio.backend2.mobileocean.service.api.createarticle.requestbody

import com.google.gson.annotations.SerializedName

/**
 * How a post tags a stock: neutral, bullish or bearish. It is sent as its value.
 */
enum class StockTag(val value: Int) {
    @SerializedName("0")
    NONE(0),

    @SerializedName("1")
    BULL(1),

    @SerializedName("2")
    BEAR(2);

    companion object {
        /**
         * The tag of a bull/bear value; a value it does not know is NONE.
         */
        fun getType(value: Int): StockTag = values().firstOrNull { it.value == value } ?: NONE
    }
}
