/*
 * Reports whether a trial is allowed and how many seconds remain.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class TrailRemainingResponse {
    @SerializedName("CanTrial")
    var canTrial: Boolean = false

    @SerializedName("TrialRemainingSeconds")
    var trialRemainingSeconds: Int = 0
}
