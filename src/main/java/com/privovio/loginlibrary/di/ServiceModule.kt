package com.privovio.loginlibrary.di

import com.privovio.loginlibrary.module.async.CloudMessageTokenGetter
import com.privovio.loginlibrary.module.async.DeviceTokenGetter
import com.privovio.loginlibrary.module.async.IGetCloudMessageToken
import com.privovio.loginlibrary.module.async.IGetDeviceToken
import org.koin.dsl.module

/**
 * Koin module providing the device token and cloud message token getters.
 *
 * This module is responsible for providing instances of [DeviceTokenGetter] and
 * [CloudMessageTokenGetter] that are required for the login service.
 */
val loginServiceModule = module {
    // Bound to interfaces so callers depend on IGetDeviceToken and IGetCloudMessageToken, not the
    // concrete getters.
    single<IGetDeviceToken> { DeviceTokenGetter() }
    single<IGetCloudMessageToken> { CloudMessageTokenGetter() }
}
