package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

/**
 * @description 波段通知資訊
 * @property waveRange 波段範圍
 * @property unixTime 發出通知的時間(unixTime)
 * @property dealPrice 成交價
 */
class WaveNotification {
    /**
     * Defaults of 0 remain whenever the server omits a key.
     */
    @SerializedName("WaveRange")
    var waveRange: Double = 0.0

    /**
     * The JSON key is NoticeTime, while the Kotlin name is unixTime.
     */
    @SerializedName("NoticeTime")
    var unixTime: Long = 0

    @SerializedName("DealPrice")
    var dealPrice: Double = 0.0
}
