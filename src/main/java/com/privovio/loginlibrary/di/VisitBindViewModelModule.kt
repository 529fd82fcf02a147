package com.privovio.loginlibrary.di

import com.privovio.loginlibrary.view.visitbind.base.SmsViewModel
import com.privovio.loginlibrary.view.visitbind.registery.RegisterCellphonePasswordViewModel
import com.privovio.loginlibrary.view.visitbind.registery.RegisterCellphoneViewModel
import com.privovio.loginlibrary.view.visitbind.verify.VerifyViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Visit bind view models
 *
 * @see SmsViewModel
 * @see RegisterCellphoneViewModel
 * @see VerifyViewModel
 * @see RegisterCellphonePasswordViewModel
 */
val visitBindViewModelModule = module {

    // Koin builds a new instance per owner; every get() must resolve to a definition registered in
    // a loaded module, or creation fails at runtime.
    viewModel {
        /**
         * Visit bind view model
         *
         * @see RegisterCellphoneViewModel
         */
        RegisterCellphoneViewModel(
            bindCellphoneRepository = get(),
            memberApiParam = get()
        )
    }

    viewModel {
        /**
         * Visit bind view model
         *
         * @see VerifyViewModel
         */
        VerifyViewModel(
            bindCellphoneRepository = get(),
            memberApiParam = get()
        )
    }

    /**
     * Visit bind view model
     *
     * @see RegisterCellphonePasswordViewModel
     */
    viewModel {
        // Named arguments keep these three dependencies bound correctly even if the constructor's
        // parameter order changes.
        RegisterCellphonePasswordViewModel(
            apiParam = get(),
            sharedPreferences = get(),
            repository = get()
        )
    }

    // The single positional get() is resolved by the constructor's parameter type.
    viewModel {
        /**
         * Visit bind view model
         *
         * @see SmsViewModel
         */
        SmsViewModel(get())
    }
}
