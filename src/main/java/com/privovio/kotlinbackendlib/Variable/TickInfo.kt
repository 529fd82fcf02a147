/*
 * One tick of quote data for a stock: time, deal price, changes, volumes, the day's open, high and
 * low, reference price and limits. Every field except statusCode is nullable and stays null when
 * the JSON omits it. clone gives an independent copy for callers that need to keep a snapshot.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class TickInfo() : Cloneable
{

    @SerializedName("TickTime")
    var tickTime:Long?=null

    @SerializedName("Commkey")
    var commKey:String?=null

    @SerializedName("DealPrice")
    var dealPrice:Double?=null

    @SerializedName("PriceChange")
    var priceChange:Double?=null

    @SerializedName("QuoteChange")
    var quoteChange:Double?=null

    @SerializedName("TotalVolume")
    var totalVolume:Int?=null

    @SerializedName("SingleVolume")
    var singleVolume:Int?=null

    // Unlike the other fields, it is non-null and defaults to 0.
    @SerializedName("StatusCode")
    var statusCode:Int=0

    @SerializedName("OpenPrice")
    var openPrice:Double?=null

    @SerializedName("HighestPrice")
    var highestPrice:Double?=null

    @SerializedName("LowestPrice")
    var lowestPrice:Double?=null

    @SerializedName("RefPrice")
    var refPrice:Double?=null

    @SerializedName("LimitUp")
    var limitUp:Double?=null

    @SerializedName("LimitDown")
    var limitDown:Double?=null
    // super.clone copies fields shallowly. Every field is a String, boxed number or Int, all
    // immutable, so the clone is independent.
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): TickInfo {
        return super.clone() as TickInfo
    }

}
