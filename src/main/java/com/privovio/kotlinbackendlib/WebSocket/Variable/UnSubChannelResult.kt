/*
 * Like SubChannelResult, a ChannelResult subclass with no members of its own that serves only as a
 * separate type.
 */
package com.privovio.kotlinbackendlib.WebSocket.Variable

class UnSubChannelResult : ChannelResult()
