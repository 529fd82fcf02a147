package com.privovio.kotlinbackendlib.ImageModule

/**
 * Thrown by a service that lacks an Android permission it needs, such as reading an image.
 */
class PermissionException(message: String? = null) : Exception(message)
