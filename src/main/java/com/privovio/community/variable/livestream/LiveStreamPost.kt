package com.privovio.community.variable.livestream

import com.privovio.backend2.media.service.api.getlivevideolistbyappid.LiveStreamInfo

/**
 * A live stream in the list is the media service's own entry.
 */
typealias LiveStreamPost = LiveStreamInfo
