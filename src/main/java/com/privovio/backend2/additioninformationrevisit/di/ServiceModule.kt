/*
 * Registers the Koin singletons for the additional-information revisit API: a Retrofit-generated
 * service, a web wrapper built on it, and a separate Gson under the REQUEST_GSON qualifier. Koin
 * creates each single on its first lookup, so the order of declarations here does not matter.
 */
package com.privovio.backend2.additioninformationrevisit.di

import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitService
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWebImpl
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Qualifier that keeps this Gson apart from any unqualified Gson; GetCandleChart and GetSomeTick
 * look it up by this name.
 */
val REQUEST_GSON = named("REQUEST_GSON")

val additionalInformationRevisitServiceModule = module {
    single<AdditionalInformationRevisitService> {
        // Needs a Retrofit instance registered in another module.
        get<Retrofit>().create(AdditionalInformationRevisitService::class.java)
    }
    single<AdditionalInformationRevisitWeb> {
        AdditionalInformationRevisitWebImpl(
            gson = get(REQUEST_GSON),
            service = get()
        )
    }

    single<Gson>(REQUEST_GSON) { GsonBuilder().create() }
}
