/*
 * Holds the single needInfo input and turns it into a one-entry string map.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

data class GetMyClubsParam(val needInfo:Int) {
    val postParam:HashMap<String,String>
        get() {
            val param = HashMap<String,String>()

            param["needInfo"] = needInfo.toString()
            return param
        }
}
