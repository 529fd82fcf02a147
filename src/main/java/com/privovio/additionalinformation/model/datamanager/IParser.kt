/*
 * Two-way conversion between a raw string row and a typed value.
 */
package com.privovio.additionalinformation.model.datamanager

/**
 * Turns a raw row into [T] and back.
 */
interface IParser<T> {
    fun parse(data: List<String>): T

    fun toOrigin(data: T): List<String>
}
