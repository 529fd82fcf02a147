/*
 * Identifies the caller to the backend by app id, member guid and auth token.
 */
package com.privovio.backend2.base.model.request

/**
 * Who calls the backend: the app, and the member's guid and token where there is one.
 */
interface ApiParam {
    val appId: Int
    val guid: String
    val authToken: String
}
