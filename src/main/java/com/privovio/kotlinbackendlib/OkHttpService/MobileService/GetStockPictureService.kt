/*
 * Requests a stock picture for a stock id and picture period, delivered as
 * GetStockPictureResponse; the nested enum maps period names to numbers for both the query text
 * and Gson.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetStockPictureResponse
import com.google.gson.annotations.SerializedName

class GetStockPictureService : GetServiceBase<GetStockPictureService.GetStockPictureParam, GetStockPictureResponse>() {

    override fun startGetServiceAsync(param: GetStockPictureParam) {
        super.startGetServiceAsync(param)

        mClass = GetStockPictureResponse::class.java
        mCall = BackendService.mobileService.getStockPicture(param)
        mCall.enqueue(mCallback)
    }

    class GetStockPictureParam {
        var stockId: String = ""

        var pictureType: PictureType = PictureType.None

        /**
         * E.g. stockId "X" with Daily gives "stockid=X&picturetype=2".
         */
        override fun toString() = "stockid=$stockId&picturetype=${pictureType.value}"

        enum class PictureType(val value: Int) {
            /**
             * SerializedName makes Gson write and read each constant as its number string, which
             * matches its value.
             */
            @SerializedName("0")  None(0),

            @SerializedName("1") Immediately(1),

            @SerializedName("2") Daily(2),

            @SerializedName("3") Weekly(3),

            @SerializedName("4") Monthly(4);

            companion object {
                /**
                 * Unknown numbers fall back to None, e.g. fromInt(3) is Weekly and fromInt(7) is
                 * None.
                 */
                fun fromInt(value: Int) = values().firstOrNull { it.value == value } ?: None
            }
        }
    }
}
