package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

/**
 * One master of GetMasters, the same entry as MobileService's masters list.
 */
typealias GetMasterResult = com.privovio.kotlinbackendlib.Variable.MasterFollowChannel
