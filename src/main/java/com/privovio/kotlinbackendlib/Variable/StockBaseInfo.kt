package com.privovio.kotlinbackendlib.Variable

/**
 * Has no SerializedName, so Gson matches JSON keys to these exact property names.
 */
class StockBaseInfo
{
     var StockId:String=""
     var StockName:String=""
     var LastPrice:Double?=null
     var QuoteChange:Double?=null
     var ChipsConcentratePercent:Double?=null
     var ChipsConcentration:Int?=null
     var Volume:Int?=null
     var EquityShare:Double?=null
     var MainForceValue:Int?=null
     var IntervalTurnover:Double?=null

}
