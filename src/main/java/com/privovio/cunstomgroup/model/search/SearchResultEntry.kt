/*
 * Holds one search hit or history item: key, name, market type.
 */
package com.privovio.cunstomgroup.model.search

data class SearchResultEntry(
    val commKey: String,
    val commName: String,
    val marketType: Int
)
