/*
 * Normalizes a push payload into one read-only object, built from either an Intent's string extras
 * or a Firebase RemoteMessage's data map under the same keys. Both constructors apply the same
 * defaults, empty text or 0, so getters never return null, and toString joins all eight fields for
 * logging.
 */
package com.privovio.notify_library.variable

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage

class CommonNotification {
    /**
     * A null intent or absent extra gives the default; numbers are read as string extras, so an
     * extra stored as an Int reads as absent and becomes 0.
     */
    internal constructor(intent: Intent?){
        message = intent?.getStringExtra("msg") ?: ""
        title = intent?.getStringExtra("title") ?: ""
        sound = intent?.getStringExtra("sound") ?: ""
        // "3" gives 3, but "3a" or "" gives 0, so 0 also marks unparseable input.
        targetType = intent?.getStringExtra("targetType")?.toIntOrNull() ?: 0
        parameter = intent?.getStringExtra("parameter") ?: ""

        commonTargetType = intent?.getStringExtra("commonTargetType")?.toIntOrNull() ?: 0
        commonParameter = intent?.getStringExtra("commonParameter") ?: ""
        sn =  intent?.getStringExtra("sn")?.toIntOrNull() ?: 0
    }

    /**
     * Same keys and defaults as the Intent constructor, so one payload yields equal values by
     * either route.
     */
    internal constructor(remoteMessage: RemoteMessage?){
        // A null remoteMessage leaves data null, so every field below takes its default.
        val data = remoteMessage?.data
        message = data?.get("msg") ?: ""
        title = data?.get("title") ?: ""
        sound = data?.get("sound") ?: ""
        targetType = data?.get("targetType")?.toIntOrNull() ?: 0
        parameter = data?.get("parameter") ?: ""

        commonTargetType = data?.get("commonTargetType")?.toIntOrNull() ?: 0
        commonParameter = data?.get("commonParameter") ?: ""
        sn =  data?.get("sn")?.toIntOrNull() ?: 0
    }
    /**推播訊息*/
    private val message: String
    /**推播標題 */
    private val title: String
    /**推播自訂音效 */
    private val sound: String
    /**第三方 Push Type*/
    private val targetType: Int
    /**第三方 Push Parameter*/
    private val parameter: String
    /**自訂 Push Type*/
    private val commonTargetType: Int
    /**自訂 Parameter*/
    private val commonParameter: String
    /**自訂 流水號*/
    private val sn: Int

    fun getTitle(): String{
        return title
    }

    fun getMessage(): String{
        return message
    }

    fun getSound(): String{
        return sound
    }

    fun getTargetType(): Int{
        return targetType
    }

    fun getParameter(): String{
        return parameter
    }

    fun getCommonTargetType(): Int{
        return commonTargetType
    }

    fun getCommonParameter(): String{
        return commonParameter
    }

    fun getSn(): Int {
        return sn
    }


    /**
     * Empty strings print blank, e.g. "..., sound: , targetType: 0, ...".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("CommonNotification ").append("title").append(": ").append(title).append(", ").append("message")
                .append(": ").append(message).append(", ").append("sound").append(": ").append(sound).append(", ").append("targetType")
                .append(": ").append(targetType).append(", ").append("parameter").append(": ").append(parameter).append(", ").append("commonTargetType")
                .append(": ").append(commonTargetType).append(", ").append("commonParameter").append(": ").append(commonParameter).append(", ").append("sn").append(": ").append(sn)
        return sb.toString()
    }
}
