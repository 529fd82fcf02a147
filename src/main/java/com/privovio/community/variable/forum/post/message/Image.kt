package com.privovio.community.variable.forum.post.message

import android.net.Uri

/**
 * An image picked for a post or a reply.
 */
data class Image(val filePath: Uri?)
