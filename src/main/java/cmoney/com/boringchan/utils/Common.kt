package cmoney.com.boringchan.utils

import android.content.Context
import android.util.TypedValue

/**
 * Divides by density then applies DIP, so for an unrounded dimension the result equals
 * getDimension; for example 24dp at density 3 gives 72/3=24, then 24*3=72 px.
 */
fun sdpToPx(context: Context, resource_id: Int): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        context.resources.getDimension(resource_id) / context.resources.displayMetrics.density,
        context.resources.displayMetrics
    )
}

/**
 * Returns the dimension in dp units rather than pixels: 36px at density 3 gives 12.
 */
fun sspToDp(context: Context, resource_id: Int): Float {
    return context.resources.getDimension(resource_id) / context.resources.displayMetrics.density
}
