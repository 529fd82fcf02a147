/*
 * Reduces a post-article response result to its isSuccess flag and forwards any Fuel error
 * unchanged, as an RxJava Function for mapping request Observables.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.PostArticleResponse
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.functions.Function

internal object CreateArticleMapper : Function<Result<PostArticleResponse, FuelError>, Result<Boolean, FuelError>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Result<PostArticleResponse, FuelError>): Result<Boolean, FuelError> {
        return when (it) {
            is Result.Success -> {
                val value = it.value
                // A request that completed and parsed can still map to Success(false) when the
                // response's isSuccess is false.
                Result.of { value.isSuccess }
            }
            is Result.Failure -> {
                val error = it.error
                Result.error(error)
            }
        } as Result<Boolean, FuelError>
    }
}
