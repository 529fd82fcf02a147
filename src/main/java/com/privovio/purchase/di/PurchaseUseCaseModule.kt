/*
 * Koin module that gives each BillingUseCase injection a new BillingUseCaseImpl built from the
 * Android application.
 */
package com.privovio.purchase.di

import com.privovio.purchase.usecase.BillingUseCase
import com.privovio.purchase.usecase.BillingUseCaseImpl
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val purchaseUseCaseModule = module {
    factory<BillingUseCase> {
        BillingUseCaseImpl(
            application = androidApplication()
        )
    }
}
