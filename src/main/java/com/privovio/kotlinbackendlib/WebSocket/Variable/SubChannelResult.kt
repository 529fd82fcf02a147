/*
 * Adds no members to ChannelResult, so Gson fills the same keys, and it serves only as a distinct
 * type.
 */
package com.privovio.kotlinbackendlib.WebSocket.Variable

class SubChannelResult : ChannelResult()
