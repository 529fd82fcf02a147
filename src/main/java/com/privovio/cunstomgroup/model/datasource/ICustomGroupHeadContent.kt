/*
 * A header entry identified only by a string key.
 */
package com.privovio.cunstomgroup.model.datasource

interface ICustomGroupHeadContent {
    val key: String
}
