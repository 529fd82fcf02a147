/*
 * Button that alternates between two index readings with a slide-and-fade text animation. Callers
 * store the latest changes through the update methods. Each tick() call renders the reading the
 * flag selects: a title, an optional arrow, and the change to two decimals. It tints the
 * background by the change's sign and then flips the flag. Clicks go to the listener for the
 * reading shown last, which the flag identifies after flipping.
 */
package cmoney.com.boringchan.view.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utility.dpToPx

class TWIndexAutoSwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewSwitcher.ViewFactory, View.OnClickListener {

    interface OnIndexClickListener {
        fun onTWA00Click()
        fun onTWC00Click()
    }

    private val backgroundUp: Int = R.drawable.background_tw_index_up
    private val backgroundDraw: Int = R.drawable.background_tw_index_draw
    private val backgroundDown: Int = R.drawable.background_tw_index_down

    private val textSwitcher: TextSwitcher

    private var currentTWA00IndexChange: Float = 0F
    private var currentTWC00IndexChange: Float = 0F
    /**
     * True means the next tick renders the TWA00 reading.
     */
    private var shouldDisplayTWA00Index = true

    private val arrowUp = R.drawable.icon_arrow_detail_up_enable
    private val arrowDown = R.drawable.icon_arrow_detail_down_enable

    private var listener: OnIndexClickListener? = null

    init {
        setBackgroundResource(R.drawable.background_tw_index_draw)
        setOnClickListener(this)
        // setFactory calls makeView to build the switcher's two TextViews, so it must be set
        // before any setText.
        textSwitcher = TextSwitcher(context).apply {
            setPadding(0, 0, 0, 0)
            setInAnimation(context, R.anim.fade_in_slide_in_from_bottom)
            setOutAnimation(context, R.anim.fade_out_slide_out_to_top)
            setFactory(this@TWIndexAutoSwitchButton)
        }
        addView(textSwitcher, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun onClick(v: View) {
        // The flag is flipped after each tick, so it points at the index not currently shown
        when (shouldDisplayTWA00Index) {
            false -> {
                // Before the first tick the flag is still true, so a click then reports
                // onTWC00Click.
                listener?.onTWA00Click()
            }
            true -> {
                listener?.onTWC00Click()
            }
        }
    }

    fun setListener(listener: OnIndexClickListener) {
        this.listener = listener
    }

    fun tick() {
        // The first title goes with the TWA00 reading and "OTC" with the TWC00 one.
        val title = if (shouldDisplayTWA00Index) "\u5927\u76e4" else "OTC"
        val targetIndexChange = if (shouldDisplayTWA00Index) currentTWA00IndexChange else currentTWC00IndexChange
        // A change of exactly zero gets no arrow.
        val arrowDrawable = when {
            targetIndexChange > 0 -> arrowUp
            targetIndexChange < 0 -> arrowDown
            else -> null
        }

        val displayText = SpannableStringBuilder(title)
        arrowDrawable?.run {
            ContextCompat.getDrawable(context, this)?.run {
                // An ImageSpan draws the drawable at its bounds, so an 8dp square is set first; a
                // drawable with no bounds set would have zero size.
                setBounds(0, 0, dpToPx(8), dpToPx(8))
                val imageSpan = ImageSpan(this, ImageSpan.ALIGN_BASELINE)
                // The span covers index 1 to 2 of " _ ", so the underscore is drawn as the arrow
                // with a space on each side.
                displayText.append(SpannableString(" _ ").apply {
                    setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                })
            }
        }

        // For example, 12.345 becomes "12.35" and -0.5 becomes "-0.50", giving the title, arrow
        // and value in one line. The formatting follows the default locale.
        val value = String.format("%.2f", targetIndexChange)
        displayText.append(value)
        textSwitcher.setText(displayText)

        when {
            targetIndexChange > 0 ->
                setBackgroundResource(backgroundUp)

            targetIndexChange < 0 ->
                setBackgroundResource(backgroundDown)

            else ->
                setBackgroundResource(backgroundDraw)
        }
        // Flipping last makes the next tick show the other reading and gives onClick its meaning.
        shouldDisplayTWA00Index = !shouldDisplayTWA00Index
    }

    override fun makeView(): View {
        return TextView(context).apply {
            setTextColor(ContextCompat.getColor(this.context, android.R.color.white))
            gravity = Gravity.CENTER
            setSingleLine(true)
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }
    }

    fun updateTWA00IndexChange(change: Double) {
        // Only stores the value; the text changes on the next tick that renders this reading.
        this.currentTWA00IndexChange = change.toFloat()
    }

    fun updateTWC00IndexChange(change: Double) {
        this.currentTWC00IndexChange = change.toFloat()
    }
}
