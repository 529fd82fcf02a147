/*
 * Builds the request that changes the user's profile image, in one of two modes chosen by the
 * factory functions. UseFbImage sends the action, guid, token, app id and flag as plain params,
 * with no multipart body. UpLoadFile sends no params. Instead it sends a multipart body with the
 * same fields plus the file as a JPEG "image" part. Both modes target the IIS LOGINCHECK path, and
 * Gson maps the reply into ChangeUserImageResult.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChangeUserImageResult
import android.liqi.com.library.cmoney.client.network.MultipartBody
import com.google.gson.Gson
import java.io.File

/**
 * The constructor is private so that only the factories create instances, which keeps filePath
 * non-null whenever isUseFbImage is false, as multipartBody requires.
 */
class ChangeUserImageRequest private constructor(private val filePath: String?, private val isUseFbImage: Boolean, private val guid: String, private val authToken: String)
    : IISRequest.DataInterface<ChangeUserImageResult> {
    inner class Deserializer : IISResponseDeserializable<ChangeUserImageResult> {
        override fun deserialize(content: String): ChangeUserImageResult {
            return Gson().fromJson(content, ChangeUserImageResult::class.java)
        }
    }

    companion object {
        fun UseFbImage(guid: String, authToken: String): ChangeUserImageRequest {
            return ChangeUserImageRequest(null, true, guid, authToken)
        }

        fun UpLoadFile(filePath: String, guid: String, authToken: String): ChangeUserImageRequest {
            return ChangeUserImageRequest(filePath, false, guid, authToken)
        }
    }

    override val path: String = IISRequest.Path.LOGINCHECK.value

    override val params: List<Pair<String, Any>>?
        get() {
            if(isUseFbImage) {
                return listOf(Pair("action", IISRequest.Action.CHANGE_USER_IMAGE.value),
                        Pair("guid", guid),
                        Pair("AuthToken", authToken),
                        Pair("AppId", IISRequest.appId),
                        Pair("isUseFbImage", isUseFbImage))
            }

            return null
        }

    override val body: String?
        get() = null

    override val deserializer: Deserializer = Deserializer()

    /**
     * Returns null in Facebook-image mode so that only params are sent; in upload mode the flag
     * field is always sent as "false".
     */
    override fun multipartBody(): List<MultipartBody>? {
        if(isUseFbImage) {
            return null
        }

        return listOf(MultipartBody.Data(IISRequest.Action.CHANGE_USER_IMAGE.value, "action"),
                MultipartBody.Data(guid, "guid"),
                MultipartBody.Data(authToken, "AuthToken"),
                MultipartBody.Data(IISRequest.appId.toString(), "AppId"),
                MultipartBody.Data(isUseFbImage.toString(), "isUseFbImage"),
                MultipartBody.FileData(File(filePath!!), "image", "image/jpeg"))
    }
}
