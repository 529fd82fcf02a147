package com.privovio.additionalinformation.model.remote

import kotlin.reflect.KClass

/**
 * Where the history of an additional data type is fetched from.
 *
 * @property columns the columns asked of the server
 */
sealed class Recover(open val columns: List<String>) {

    /**
     * Every row, from GetAll.
     */
    data class All(override val columns: List<String>) : Recover(columns)

    /**
     * The rows of the targets, from GetTarget.
     */
    data class Target(override val columns: List<String>, val keyNamePath: List<String>) : Recover(columns)

    /**
     * From GetMultiple and GetOtherQuery; [referenceType]'s data is saved to its cache too.
     */
    data class Multiple(
        val requestType: String,
        val responseType: String,
        override val columns: List<String>,
        val keyNamePath: List<String>,
        val referenceType: KClass<*>? = null
    ) : Recover(columns)

    /**
     * Pages of [nextCount] rows from GetOtherQuery; [referenceType]'s data is saved to its cache too.
     */
    data class History(
        val requestType: String,
        val responseType: String,
        override val columns: List<String>,
        val nextCount: Int,
        val referenceType: KClass<*>? = null
    ) : Recover(columns)
}
