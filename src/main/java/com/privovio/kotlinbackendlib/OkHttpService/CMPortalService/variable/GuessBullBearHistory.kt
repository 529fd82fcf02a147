package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable

/**
 * One past forecast of a member in a guess-bull-or-bear activity. The callers read none of its fields yet.
 */
class GuessBullBearHistory
