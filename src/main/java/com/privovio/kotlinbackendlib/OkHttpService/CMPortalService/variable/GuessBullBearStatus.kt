package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable

/**
 * A member's forecast status in the current activity. The callers read none of its fields yet.
 */
class GuessBullBearStatus
