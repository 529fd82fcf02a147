/*
 * Holds the requested article fields as one Int mask.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

/**
 * The article fields a list request asks for, as one flag mask; toString gives the number sent.
 */
data class ArticleNeedParam(val value: Int) {
    /**
     * Replaces the data-class text ArticleNeedParam(value=5) with just 5.
     */
    override fun toString(): String = value.toString()
}
