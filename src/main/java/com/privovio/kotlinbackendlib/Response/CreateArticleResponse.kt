package com.privovio.kotlinbackendlib.Response

/**
 * The reply to a new article or reply: success, code and message.
 */
class CreateArticleResponse : BaseResponse()
