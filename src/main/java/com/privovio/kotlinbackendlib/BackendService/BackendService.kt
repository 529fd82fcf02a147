/*
 * Holds one process-wide set of connection settings and hands out per-endpoint service objects
 * that read it. Every service getter builds a new service on each access, but all of them share
 * the single setting object and one of two OkHttpClient instances. So a guid or authToken set
 * once, or cleared by logout, shows up in every request built afterwards. CMTalkService and
 * LongPollingService get the client with 60-second timeouts; the rest use the default client.
 */
package com.privovio.kotlinbackendlib.BackendService

import com.privovio.kotlinbackendlib.Variable.AppId
import okhttp3.OkHttpClient

class BackendService private constructor(){
    val setting = BackendServiceSetting()
    companion object {
        // Companion properties initialize in declaration order when the companion is first
        // touched, and getters run only after that, so both clients exist before any service is
        // built.
        private val mInstance = BackendService()
        private val mConnectInsatance = OkHttpClient.Builder().build()
        val instance: BackendService
            get() {
                return mInstance
            }

        val dtnoService: DtnoService
            get() {
                return DtnoService(mConnectInsatance, instance.setting)
            }

        val voiceService: VoiceService
            get() {
                return VoiceService(mConnectInsatance, instance.setting)
            }
        val mobileService: MobileService
            get() {
                return MobileService(mConnectInsatance, instance.setting)
            }
        val cMPortalService: CMPortalService
            get() {
                return CMPortalService(mConnectInsatance,instance.setting)
            }
        val chipKService: ChipKService
            get() {
                return ChipKService(mConnectInsatance,instance.setting)
            }
        private val mLongPollingConnection = OkHttpClient.Builder()
            .connectTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
            .writeTimeout(60, java.util.concurrent.TimeUnit.SECONDS)

            .build()
        val cMTalkService: CMTalkService
            get() {
                return CMTalkService(mLongPollingConnection,instance.setting)
            }
        val oceanService : OceanService
            get(){
                return OceanService(mConnectInsatance, instance.setting)
            }
        val longPollingService: LongPollingService
            get(){
                return LongPollingService(mLongPollingConnection, instance.setting)
            }
        val nightMarketMonitorService: NightMarketMonitorService
        get(){
            return NightMarketMonitorService(mConnectInsatance, instance.setting)
        }
        val notesService: NoteService
            get(){
                return NoteService(mConnectInsatance, instance.setting)
            }
        val newNotesService: NewNotesService
            get(){
                return NewNotesService(mConnectInsatance, instance.setting)
            }
    }
    class BackendServiceSetting {
        var serverUrl = "https://www.api-server.example/"
        // The two hosts that are not under serverUrl: MobileService.getConfig and VoiceService.
        var configServerUrl = "http://www.mobile-backend.example/"
        var voiceUrl = "https://tts.example/api/speech"
        var appId = AppId.Freeman
        var guid = ""
        var authToken = ""

        fun getGetParam(): String {
            // Values are appended with no encoding; with an empty session (before login or after
            // logout) and an appId.value of 3, the result is "guid=&authToken=&appid=3".
            return "guid=" + guid + "&" + "authToken=" + authToken + "&appid=" + appId.value
        }

        fun getPostParam(): HashMap<String, String> {
            // A fresh map is built on each call, so services can add their own keys without
            // touching the settings.
            val map = HashMap<String, String>()
            map["guid"] = guid
            map["authToken"] = authToken
            map["appid"] = appId.value.toString()
            return map
        }

        // The property forms of the two calls above, as most services read them.
        val getParam: String @JvmName("getParamString") get() = getGetParam()
        val postParam: HashMap<String, String> @JvmName("postParamMap") get() = getPostParam()

        fun logout() {
            // Only the session fields are cleared; serverUrl and appId stay, and later requests
            // send both keys empty.
            authToken = ""
            guid = ""
        }
    }
}
