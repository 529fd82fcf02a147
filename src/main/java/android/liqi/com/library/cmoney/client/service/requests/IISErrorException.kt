/*
 * Wraps an IISError so it can be thrown, using its msg as the exception message.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.IISError

class IISErrorException(val error: IISError) : Exception(error.msg)
