package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable

/**
 * The base information of one guess-bull-or-bear activity. The callers read none of its fields yet.
 */
class ActivityBaseInfo
