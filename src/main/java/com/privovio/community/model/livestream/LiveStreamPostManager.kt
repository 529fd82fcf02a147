package com.privovio.community.model.livestream

/**
 * Held by the live stream repository; the list needs nothing of it yet.
 */
class LiveStreamPostManager
