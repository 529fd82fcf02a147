package com.privovio.backend2.base.model.exception

/**
 * A successful HTTP reply that carried no body to read.
 */
class EmptyBodyException : Exception("Response body is empty")
