/*
 * Parcelable author of a post or reply, so it can travel inside a parcelled ForumPost; rank
 * defaults to Normal, and Reply.Builder always leaves it there.
 */
package com.privovio.community.variable.forum.post.head

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Who wrote a post: channel id, picture, name and rank in the community.
 */
@Parcelize
data class Author(
    val id: Long,
    val pictureUrl: String?,
    val name: String,
    val relationship: UserRanking = UserRanking.Normal
) : Parcelable {
    enum class UserRanking { Normal, Supervisor, Owner }
}
