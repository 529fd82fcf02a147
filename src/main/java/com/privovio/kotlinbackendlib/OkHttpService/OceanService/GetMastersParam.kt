/*
 * Packs a master type and a fetch count into a two-entry string map with capitalized keys;
 * masterType contributes its value property as text.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable.MasterType

import java.util.HashMap

data class GetMastersParam(
    /** 取得老師類型 */
    val masterType: MasterType,
    /** 抓取數目 */
    val fetchCount: Int
) {
    fun getPostParam(): HashMap<String, String> {
        val param = HashMap<String, String>()
        param["MasterType"] = masterType.value.toString()
        param["FetchCount"] = fetchCount.toString()
        return param
    }
}
