/*
 * Koin singletons for the trial quota API: the Retrofit-made TrialService and the TrialWebImpl
 * that wraps it.
 */
package com.privovio.backend2.trial.di

import com.privovio.backend2.trial.service.TrialService
import com.privovio.backend2.trial.service.TrialWeb
import com.privovio.backend2.trial.service.TrialWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val trialServiceModule = module {
    single<TrialService> { get<Retrofit>().create(TrialService::class.java) }
    single<TrialWeb> { TrialWebImpl(service = get()) }
}
