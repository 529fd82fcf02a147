/*
 * Static helpers: a connectivity check, builders for OkHttp GET, multipart, form and JSON POST/PUT
 * requests, an MD5 hex digest, Gson conversion and a live-Activity check. The request builders
 * only construct Request objects, and callers execute them. The helpers keep no state and do not
 * depend on one another.
 */
package com.privovio.kotlinbackendlib

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

import com.google.gson.Gson

import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class Tools{
    companion object {

        fun isConnected(context: Context): Boolean {
            // The as? cast yields null instead of throwing when the service is missing or of
            // another type, and that leads to false.
            val manager: ConnectivityManager? = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if(manager == null){
                return false
            }

            // From API 21 every network is scanned, and true returns on the first connected one.
            // Older versions check only the active network.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (network in manager.allNetworks) {
                    if (network == null) {
                        continue
                    }
                    val info = manager.getNetworkInfo(network) ?: continue
                    if (info.isConnected) {
                        return true
                    }
                }
            }
            else{
                val info = manager.activeNetworkInfo
                if(info != null){
                    return  info.isConnected
                }
            }

            return false
        }

        fun httpGet(url: String): Request{
            return Request.Builder()
                .url(url)
                .build()
        }

        //file
        fun httpPost(url: String, param: HashMap<String,String>, files: HashMap<String,File>): Request{
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)

            for ((key,value) in param){
                body.addFormDataPart(key,value)
            }

            for ((key,value) in files){
                val fileBody = value.asRequestBody("image/*".toMediaTypeOrNull())
                body.addFormDataPart(key,value.name,fileBody)
            }

            val post = body.build()

            return Request.Builder()
                .url(url)
                .post(post)
                .build()

        }

        fun httpPost(url: String, param: HashMap<String,String>): Request{
            // Builds a URL-encoded form body; an empty map yields a form with no fields.
            val body = FormBody.Builder()
            for ((key, value) in param){
                body.add(key,value)
            }

            val post = body.build()

            return Request.Builder()
                .url(url)
                .post(post)
                .build()
        }

        fun httpPost(url: String, param: String): Request{
            // param is sent as-is under a JSON content type and is not checked to be valid JSON.
            val mediaTypeJSON = "application/json; charset=utf-8".toMediaType()
            val body = param.toRequestBody(mediaTypeJSON)

            return Request.Builder()
                .url(url)
                .post(body)
                .build()
        }

        fun httpPut(url: String, param: String): Request{
            // Same as the JSON POST, but with the PUT method.
            val mediaTypeJSON = "application/json; charset=utf-8".toMediaType()
            val body = param.toRequestBody(mediaTypeJSON)

            return Request.Builder()
                .url(url)
                .put(body)
                .build()
        }

        @Throws(NoSuchAlgorithmException::class)
        fun Md5(oriString: String): String {
            var md5 = MessageDigest.getInstance("MD5")
            md5.update(oriString.toByteArray(Charsets.UTF_8))
            val result = md5.digest()
            //轉為16進位
            val sb = StringBuffer()
            for(byte in result){
                // Masking with 0xff maps signed bytes to 0..255, so byte -1 prints as "ff" instead
                // of "ffffffff"; each byte gives two hex digits, 32 in all.
                sb.append(String.format("%02x",byte.toInt() and 0xff))
            }
            return sb.toString()
        }

        inline fun <reified Type> toJson(obj: Type): String {
            val gson = Gson()
            return gson.toJson(obj)
        }

        inline fun <Type> fromJson(json: String, type: Class<Type>): Type {
            return Gson().fromJson(json,type)
        }

        fun isActivityAvailable(context: Context): Boolean {
            // Only an Activity that is neither finishing nor destroyed counts, so application or
            // service contexts give false.
            return context is Activity && !context.isFinishing && !context.isDestroyed
        }
    }
}
