/*
 * Contract for anything that can turn itself into a WebSocketRequest.
 */
package com.privovio.additionalinformation.model.remote

import com.privovio.additionalinformation.model.vo.WebSocketRequest

/**
 * 動作
 */
interface IAction {
    fun getRequest(): WebSocketRequest
}
