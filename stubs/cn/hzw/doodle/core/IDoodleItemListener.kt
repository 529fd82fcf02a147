// Stand-in for the cn.hzw.doodle drawing library (not served): hears of changes to an item.
package cn.hzw.doodle.core

interface IDoodleItemListener {
    /** One of the PROPERTY_ values changed. */
    fun onPropertyChanged(property: Int)

    companion object {
        const val PROPERTY_COLOR = 1
        const val PROPERTY_LOCATION = 2
        const val PROPERTY_TEXT = 3
    }
}
