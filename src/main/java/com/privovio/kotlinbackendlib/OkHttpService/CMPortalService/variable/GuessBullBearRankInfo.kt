package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable

/**
 * One row of the guess-bull-or-bear ranking. The callers read none of its fields yet.
 */
class GuessBullBearRankInfo
