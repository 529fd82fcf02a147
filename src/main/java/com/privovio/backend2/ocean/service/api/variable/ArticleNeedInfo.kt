package com.privovio.backend2.ocean.service.api.variable

/**
 * Which parts of each article the server fills in, as the bit flags it defines (e.g. 0x1 the
 * title, 0x400 the like count); value is their sum.
 */
data class ArticleNeedInfo(val value: Int)
