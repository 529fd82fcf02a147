/*
 * Registers StickerUseCase as a factory, so each request gets a new instance.
 */
package com.privovio.community.di

import com.privovio.community.model.sticker.StickerUseCase
import org.koin.dsl.module

//module use case
val communityUseCaseModule = module {
    factory<StickerUseCase> { createStickerUseCase(get()) }
}
