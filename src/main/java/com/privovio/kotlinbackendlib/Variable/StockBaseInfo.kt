/*
 * Plain holder of one stock's id, name and market figures. The id and name default to empty, and
 * every figure defaults to null.
 */
package com.privovio.kotlinbackendlib.Variable

class StockBaseInfo
{
     var stockId:String=""
     var stockName:String=""
     var lastPrice:Double?=null
     var quoteChange:Double?=null
     var chipsConcentratePercent:Double?=null
     var chipsConcentration:Int?=null
     var volume:Int?=null
     var equityShare:Double?=null
     var mainForceValue:Int?=null
     var intervalTurnover:Double?=null

}
