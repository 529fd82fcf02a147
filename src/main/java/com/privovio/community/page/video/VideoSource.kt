/*
 * Names the video lists, each carrying the charge type sent when fetching it.
 */
package com.privovio.community.page.video

/**
 * Which videos the video tab lists, by the media service's charge type.
 */
enum class VideoSource(val chargeType: Int) {
    All(0),
    Single(1),
    Paid(2),
    Free(3)
}
