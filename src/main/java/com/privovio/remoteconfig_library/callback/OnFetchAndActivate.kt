/*
 * Receives a fetch outcome: the new config on success, or an error kind, optional exception and
 * current config, which may be null.
 */
package com.privovio.remoteconfig_library.callback

import com.privovio.remoteconfig_library.util.FirebaseGetConfig
import com.privovio.remoteconfig_library.variable.AppConfig

interface OnFetchAndActivate {
    fun onSuccess(newConfig: AppConfig)

    fun onFailed(error: FirebaseGetConfig.Error, exception: Exception?, oldConfig: AppConfig?)
}
