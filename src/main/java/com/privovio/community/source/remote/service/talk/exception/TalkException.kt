package com.privovio.community.source.remote.service.talk.exception

/** The chat server answered with a response code other than success. */
class TalkException(val responseCode: Int, val responseMsg: String) :
    Exception("Talk error $responseCode: $responseMsg")
