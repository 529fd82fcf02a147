/*
 * Reduces a reply-post response result to its isSuccess flag and forwards any Fuel error
 * unchanged, in the same shape as CreateArticleMapper.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.PostArticleResponse
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.functions.Function

internal object ReplyArticleMapper : Function<Result<PostArticleResponse, FuelError>, Result<Boolean, FuelError>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Result<PostArticleResponse, FuelError>): Result<Boolean, FuelError> {
        return when (it) {
            is Result.Success -> {
                val value = it.value
                // Success(false) means the response parsed but reported the reply as unsuccessful,
                // which differs from a Failure carrying a FuelError.
                Result.of { value.isSuccess }
            }
            is Result.Failure -> {
                val error = it.error
                Result.error(error)
            }
        } as Result<Boolean, FuelError>
    }
}
