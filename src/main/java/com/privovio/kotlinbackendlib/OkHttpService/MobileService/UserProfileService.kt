/*
 * Loads the user profile with a GET call, then downloads the head image it links to before
 * reporting. Instead of the shared callback it enqueues its own, which parses the JSON, fetches
 * the image and posts either the filled response or any exception through mHandler.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import android.graphics.BitmapFactory
import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.UserProfileResponse
import com.google.gson.Gson
import java.io.IOException
import java.io.InputStream
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UserProfileService : GetServiceBase<Unit, UserProfileResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mCall = BackendService.mobileService.getUserProfile()
        mCall.enqueue(mCustomCallBack)
    }

    // Parses the profile itself and also downloads the head image before reporting
    private val mCustomCallBack = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // OkHttp calls this on its own worker thread, so the result is handed to mHandler
            // instead of being reported here.
            mHandler.post {
                mOnResult.onException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                val resultString = response.body?.string()
                // A missing body makes Gson return null, so the next line throws and the catch
                // below reports it through onException.
                val userProfileResponse = Gson().fromJson(resultString, UserProfileResponse::class.java)

                // The image is fetched synchronously on the callback thread; if its bytes cannot
                // be decoded, BitmapFactory returns null and onResponse still fires with headImage
                // null.
                val inputStream = URL(userProfileResponse.headImagePath).content as InputStream
                userProfileResponse.headImage = BitmapFactory.decodeStream(inputStream)

                mHandler.post {
                    mOnResult.onResponse(userProfileResponse)
                }
            } catch (e: Exception) {
                mHandler.post {
                    mOnResult.onException(e)
                }
            }
        }
    }

}
