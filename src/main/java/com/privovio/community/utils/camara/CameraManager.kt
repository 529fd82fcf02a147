package com.privovio.community.utils.camara

import android.app.Application

/**
 * The camera helper the community's Koin module provides; nothing in the library calls it yet.
 */
class CameraManager(private val app: Application)
