/*
 * Pulls link fields from a notification's JSON strings: "webUrl" from the common parameter and
 * "url" from the parameter. Each returns null when parsing fails or the key is missing.
 */
package cmoney.com.boringchan.extension

import com.privovio.notify_library.variable.CommonNotification

import org.json.JSONException
import org.json.JSONObject

fun CommonNotification.getWebUrl(): String? {
    return try {
        val objs = JSONObject(getCommonParameter())
        objs.getString("webUrl")
    }catch (e: JSONException){
        null
    }
}

fun CommonNotification.getUrl(): String? {
    return try {
        val objs = JSONObject(getParameter())
        objs.getString("url")
    }catch (e: JSONException){
        null
    }
}
