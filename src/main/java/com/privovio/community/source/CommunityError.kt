/*
 * Wraps a failure with its kind and the call it came from. The message names the API first, then
 * the code, for example "SAVE_LABEL_STOCK failed: DB_FAILED".
 */
package com.privovio.community.source

/**
 * A community failure: what kind, in which call, and why.
 */
class CommunityError(
    val code: Code,
    val api: API,
    cause: Throwable
) : Exception("$api failed: $code", cause) {
    enum class Code { SERVER, NETWORK, ILLEGAL, DB_FAILED }

    enum class API { GET_STOCK_TAGS, GET_CACHE_STOCK_TAGS, GET_LABEL_STOCK_HISTORY, SAVE_LABEL_STOCK }
}
