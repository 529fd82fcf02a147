/*
 * Builds a POST Call to setting.voiceUrl whose body holds only the request text under the key
 * "Test", without the shared setting.postParam that OceanService adds.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.OkHttpService.VoiceService.GetVoiceService
import com.privovio.kotlinbackendlib.Tools
import okhttp3.Call
import okhttp3.OkHttpClient

class VoiceService(
        val okHttpClient: OkHttpClient,
        val setting: BackendService.BackendServiceSetting
) {
        fun getVoice(param: GetVoiceService.GetVoiceParam) : Call{
            val map = HashMap<String,String>()
            map.put("Test", param.Text)
            val request = Tools.httpPost(setting.voiceUrl, map)
            return okHttpClient.newCall(request);
        }

}
