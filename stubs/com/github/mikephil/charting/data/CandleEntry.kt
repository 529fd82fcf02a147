// Plain stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting, not served): one
// candle, its open, high, low and close at position x.
package com.github.mikephil.charting.data

class CandleEntry(var x: Float, var high: Float, var low: Float, var open: Float, var close: Float)
