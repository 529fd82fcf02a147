/*
 * Groups five read-only values that travel together as one request parameter.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

class DtnoParam(val filterNo: Int, val dtNo: Int, val keyMap: String, val assignSPID: String, val paramStr: String) {
}
