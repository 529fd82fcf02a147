/*
 * Declares one function that returns a default content row for a key.
 */
package com.privovio.cunstomgroup.model.datasource

interface IContentProvider<T : ICustomGroupContent> {
    fun getContentDefault(key: String): T
}
