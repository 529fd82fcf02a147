/*
 * An incremental update, identified by the key of the row it changes.
 */
package com.privovio.cunstomgroup.model.datasource

interface IContentUpdate {
    val key: String
}
