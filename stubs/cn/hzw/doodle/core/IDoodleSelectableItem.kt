// Stand-in for the cn.hzw.doodle drawing library (not served): an item the user can select and move.
package cn.hzw.doodle.core

interface IDoodleSelectableItem : IDoodleItem {
    val isDoodleEditable: Boolean
    var isSelected: Boolean

    /** Whether the picture point ([x], [y]) lies on the item. */
    fun contains(x: Float, y: Float): Boolean

    /** Moves the item by ([dx], [dy]) picture pixels. */
    fun moveBy(dx: Float, dy: Float)

    fun addItemListener(listener: IDoodleItemListener)
    fun removeItemListener(listener: IDoodleItemListener)
}
