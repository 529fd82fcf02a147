/*
 * Builds a new bitmap that is taller than the receiver by a header two text heights tall. It fills
 * the new bitmap black, draws the receiver below the header and writes two text runs on one
 * baseline. The receiver itself is not modified.
 */
package cmoney.com.boringchan.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * The chart capture with a header band on top naming the stock: "id name" in white, then the
 * price, the up/down arrow and the change in [upDownColor]. The capture itself is drawn below,
 * unchanged; the text scales with the capture's width.
 */
fun Bitmap.bitmapWithStockId(
    stockId: String,
    stockName: String,
    price: String,
    upDownImage: String,
    ratioUpDownTitle: String,
    upDownColor: Int
): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // For example, a 720-pixel-wide capture gives 30 px text and a 60 px header.
        textSize = width / 24f
        color = Color.WHITE
    }
    val headerHeight = (paint.textSize * 2).toInt()
    val result = Bitmap.createBitmap(width, height + headerHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    canvas.drawColor(Color.BLACK)
    canvas.drawBitmap(this, 0f, headerHeight.toFloat(), null)

    // Ascent is negative, so this baseline puts the middle of the glyphs at half the header
    // height, centring the text vertically.
    val baseline = headerHeight / 2f - (paint.ascent() + paint.descent()) / 2
    val title = "$stockId $stockName  "
    val x = paint.textSize / 2
    canvas.drawText(title, x, baseline, paint)
    paint.color = upDownColor
    // Starts where the white title's measured width ends, trailing spaces included, so the two
    // runs never overlap.
    canvas.drawText("$price $upDownImage $ratioUpDownTitle", x + paint.measureText(title), baseline, paint)
    return result
}
