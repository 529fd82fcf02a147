/*
 * Registers one shared CameraManager, and Koin resolves its app dependency by type.
 */
package com.privovio.community.di

import com.privovio.community.utils.camara.CameraManager
import org.koin.dsl.module

internal val communityHelperModule = module {
    single {
        CameraManager(app = get())
    }
}
