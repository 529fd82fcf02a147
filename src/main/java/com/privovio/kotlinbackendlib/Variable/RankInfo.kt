/*
 * Open base class whose ranking fields subclasses such as MasterFollowChannel inherit, so Gson
 * fills them from the same JSON object as the subclass fields.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

open class RankInfo {
    @SerializedName("Ranking")
    var ranking: Int = 0
    @SerializedName("LastRanking")
    var lastRanking: Int = 0
    @SerializedName("Popularity")
    var popularity: Double = 0.0
    @SerializedName("HasRanking")
    var hasRanking: Boolean = false
    @SerializedName("HasLastRanking")
    var hasLastRanking: Boolean = false
}
