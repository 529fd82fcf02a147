/*
 * Builds a vertical layout with a 24 dp icon above an 11 sp single-line title. It overrides
 * setSelected so that every change of the selected state also recolours both children. BottomBar
 * drives that state through isSelected.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import cmoney.com.boringchan.R

/**
 * One tab of [BottomBar]: an icon over a title. Both are tinted with the selected colour while the
 * tab is selected and with the unselected colour otherwise.
 */
class BottomBarTab(context: Context, @DrawableRes icon: Int, title: String) : LinearLayout(context) {

    /**
     * Both colours are resolved once, at construction, from the given context.
     */
    private val colorSelected = ContextCompat.getColor(context, R.color.yellow_ffc100)
    private val colorUnselected = ContextCompat.getColor(context, R.color.grey_9b9b9b)

    private val iconImageView = ImageView(context).apply {
        setImageResource(icon)
    }

    private val titleTextView = TextView(context).apply {
        text = title
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        gravity = Gravity.CENTER
        setSingleLine(true)
    }

    /**
     * The tab's index in its [BottomBar], set when the bar adds it.
     */
    var tabPosition = -1

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // 24 dp converted to pixels, for example 72 px on a screen with density 3.0.
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        addView(iconImageView, LayoutParams(iconSize, iconSize))
        addView(titleTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The property initialisers have already built both children, so this call through the
        // override gives them the unselected colour from the start.
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        // The ViewGroup superclass also passes the state on to the icon and the title.
        super.setSelected(selected)
        val color = if (selected) colorSelected else colorUnselected
        // SRC_IN keeps the icon's shape and replaces its colours with the tint.
        iconImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        titleTextView.setTextColor(color)
    }
}
