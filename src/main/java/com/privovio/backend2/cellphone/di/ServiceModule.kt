/*
 * Registers cellphone account access for Koin: CellphoneService as a Retrofit-built singleton, and
 * one CellphoneWebImpl using it on the IO dispatcher.
 */
package com.privovio.backend2.cellphone.di

import com.privovio.backend2.cellphone.service.CellphoneService
import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.CellphoneWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val cellphoneServiceModule = module {
    single<CellphoneService> { get<Retrofit>().create(CellphoneService::class.java) }
    single<CellphoneWeb> { CellphoneWebImpl(service = get()) }
}
