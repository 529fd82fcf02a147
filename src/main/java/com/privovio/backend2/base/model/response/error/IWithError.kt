/*
 * Single-method contract with no state; each implementer picks T as its plain form.
 */
package com.privovio.backend2.base.model.response.error

/**
 * A body parsed with its error fields, turned into the plain response once it holds no error.
 */
interface IWithError<T> {
    fun toRealResponse(): T
}
