/*
 * A labeled switch row. The init block inflates the layout, then reads the label text from the
 * first ConditionSwitchView styleable attribute.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton

import androidx.constraintlayout.widget.ConstraintLayout

import cmoney.com.boringchan.R

import kotlinx.android.synthetic.main.condition_switch_view.view.*

import unnamed.observing

class ConditionSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Assigning any of these properties pushes the new value into the inflated label or switch
     * through its observing callback.
     */
    private var name: String? by observing(null) { name_textView.text = name }

    var checked: Boolean by observing(false) { switcher.isChecked = checked }
    var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? by observing(null) {
        switcher.setOnCheckedChangeListener(
            onCheckedChangeListener
        )
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.condition_switch_view, this, true)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ConditionSwitchView,
                0, 0
            )
            // getString returns null when the attribute is not set in XML, so the label then stays
            // empty.
            name = typedArray.getString(0)
            // The TypedArray is recycled once the only value needed has been read.
            typedArray.recycle()
        }
    }
}
