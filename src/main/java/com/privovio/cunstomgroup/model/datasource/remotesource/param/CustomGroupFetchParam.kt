package com.privovio.cunstomgroup.model.datasource.remotesource.param

/**
 * 連線參數的基本需求
 *
 */
interface CustomGroupFetchParam {

    /**
     * Server URL
     *
     */
    val serverUrl: String
}
