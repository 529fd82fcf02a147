/*
 * Returns a delegate that runs willSet before each assignment and didSet after it. Neither
 * callback sees the values.
 */
package unnamed

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

fun <T> observing(
    initialValue: T,
    willSet: () -> Unit = {},
    didSet: () -> Unit = {}
) = object : ObservableProperty<T>(initialValue) {
    override fun beforeChange(
        property: KProperty<*>,
        oldValue: T,
        newValue: T
    ): Boolean {
        willSet()
        // Returning true lets every assignment proceed.
        return true
    }

    override fun afterChange(
        property: KProperty<*>,
        oldValue: T,
        newValue: T
    ) {
        didSet()
    }
}
