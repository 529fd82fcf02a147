/*
 * Turns a DataInterface endpoint description into a Fuel HTTP request, runs it as an Rx stream and
 * reports failures. Each of get, post and upload first writes basePath and baseHeaders into the
 * process-wide FuelManager singleton, so the latest call's values apply to every request built
 * from that manager. Each then hands a Fuel Request to request(). request() deserializes the
 * response, pushes each failed Result into failSubject, logs, and delivers on the Android main
 * thread. upload falls back to post when there is no multipart body.
 */
package android.liqi.com.library.cmoney.client.network

import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.util.Log
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.RequestFactory
import com.github.kittinunf.fuel.core.extensions.cUrlString
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.httpUpload
import com.github.kittinunf.fuel.rx.rxObject
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

abstract class BasicClient {

    /**
     * Describes one endpoint: the path comes from PathStringConvertible, and the deserializer
     * turns the response bytes into T.
     */
    interface DataInterface<T : Any> : RequestFactory.PathStringConvertible {
        val basePath: String
        val baseHeaders: Map<String, String>?
        val headers: Map<String, String> ?
        val params: List<Pair<String, Any?>>?
        val deserializer: ResponseDeserializable<T>
        val body: String?
        fun multipartBody(): List<MultipartBody>? = null
    }

    /**
     * A PublishSubject does not replay, so only subscribers present when a request fails receive
     * its ApiFail.
     */
    internal val failSubject = PublishSubject.create<APIClientManager.ApiFail>()

    private val TAG = javaClass.simpleName

    open fun <T: Any> get(data: DataInterface<T>): Observable<Result<T, FuelError>> {
        FuelManager.instance.basePath = data.basePath
        FuelManager.instance.baseHeaders = data.baseHeaders
        return request(data.path.httpGet(parameters = data.params), data.deserializer)
    }

    open fun <T: Any> post(data: DataInterface<T>): Observable<Result<T, FuelError>> {
        FuelManager.instance.basePath = data.basePath
        FuelManager.instance.baseHeaders = data.baseHeaders
        val r = data.path
            .httpPost(parameters = data.params)
        data.body?.let {
            r.body(it)
        }
        return request(r, data.deserializer)
    }

    open fun <T: Any> upload(data: DataInterface<T>): Observable<Result<T, FuelError>> {
        FuelManager.instance.basePath = data.basePath
        FuelManager.instance.baseHeaders = data.baseHeaders

        data.multipartBody()?.let {
            // The parts are split by subtype: Data entries become form parameters, and FileData
            // entries become file parts keyed by their name.
            val parameters = it.filterIsInstance(MultipartBody.Data::class.java).map {
                it.name to it.value
            }

            val dataParts = it.filterIsInstance(MultipartBody.FileData::class.java).map {
                FileDataPart(it.file, it.name, contentType = it.mimeType)
            }

            return data.path.httpUpload(parameters = parameters)
                .add(*dataParts.toTypedArray())
                .let {
                    request(it, data.deserializer)
                }
        }

        // This is reached only when multipartBody() returns null, so the endpoint is then sent as
        // a plain POST.
        return post(data)
    }

    protected open fun <T : Any> request(
        request: Request,
        deserializable: Deserializable<T>
    ): Observable<Result<T, FuelError>> {
        Log.d(TAG, "request: ${request.cUrlString()}")
        // rxObject emits a Single of Result, so HTTP and deserialization errors arrive as
        // Result.Failure in doOnSuccess rather than through doOnError.
        return request
            .rxObject(deserializable)
            .doOnSuccess {
                it.failure {
                    //遇到错误时，通过 failSubject 发送错误讯息
                    failSubject.onNext(APIClientManager.ApiFail(request.url.path, it))

                    val statusCode = it.response.statusCode
                    // The raw response bytes are decoded with the platform default charset, only
                    // for the log line.
                    val body = String(it.response.data)
                    val message = "statusCode: $statusCode, body: $body, error:$it"
                    Log.w(TAG, message)
                }
                it.success {
                    Log.d(TAG, it.toString())
                }
            }
            .doOnError {
                it.printStackTrace()
            }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .toObservable()
    }
}
