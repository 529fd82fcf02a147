package com.privovio.community.variable.livestream

/**
 * A sticker as shown in the picker.
 */
data class ShowSticker(val url: String)
