/*
 * Turns a list of channel ids into indexed string-map entries.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

data class GetSimpleChannelInfoParam(val channelIds: List<Long>){
    val postParam: HashMap<String, String>
        get() {
            val param = HashMap<String, String>()
            // For example, ids 7 and 9 give "ChannelIds[0]"="7" and "ChannelIds[1]"="9", and an
            // empty list gives an empty map.
            channelIds.forEachIndexed { index, l ->
                param["ChannelIds[$index]"] = l.toString()
            }

            return param
        }
}
