/*
 * Bundles the current version, an optional defaults XML resource id and the fetch settings.
 */
package com.privovio.remoteconfig_library.variable

import com.privovio.remoteconfig_library.R

data class GetParam(
    val currentVersion: Int,
    val valueDefault: Int? = R.xml.remoteconfig_library_defaults,
    val customSetting: CustomRemoteConfigSetting = CustomRemoteConfigSetting()
)
