package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

/**
 * The current state of a stock's guess-bull-or-bear activity. The callers read none of its fields yet.
 */
class GetActivityNowInfoResponse
