/*
 * Provides a reusable top navigation bar. It inflates its own layout and fills the left, title and
 * right slots from XML attributes once, in init. Afterwards it updates them through listener, text
 * and image properties. The title can be swapped for a tab strip. Tab selection is reported as an
 * Int index through tabSelectedListener. The right text and the right image share one slot:
 * showing the text hides the image, and clearing the text shows the image again if rightImageSrc
 * is set.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cmoney.com.boringchan.R
import cmoney.com.boringchan.utils.sdpToPx
import com.google.android.material.tabs.TabLayout
import unnamed.observing

class Navigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle) {

    /**
     * Each listener property is declared through observing with a null start value. Its block
     * looks up the matching clickable view and gives it the property's current value, so setting
     * null clears the handler.
     */
    var leftButtonClickListener: OnClickListener? by observing(null) {
        findViewById<LinearLayout>(R.id.left_button).setOnClickListener(leftButtonClickListener)
    }
    var rightButtonClickListener: OnClickListener? by observing(null) {
        findViewById<ConstraintLayout>(R.id.right_button).setOnClickListener(
            rightButtonClickListener
        )
    }
    var rightText2ClickListener: OnClickListener? by observing(null) {
        findViewById<TextView>(R.id.right_2_textView).setOnClickListener(rightText2ClickListener)
    }
    var rightButton2ClickListener: OnClickListener? by observing(null) {
        findViewById<ConstraintLayout>(R.id.right_2_button).setOnClickListener(
            rightButton2ClickListener
        )
    }
    var rightButton3ClickListener: OnClickListener? by observing(null) {
        findViewById<ConstraintLayout>(R.id.right_3_button).setOnClickListener(
            rightButton3ClickListener
        )
    }
    /**
     * The text properties send their value through the same private setters used in init, so the
     * visibility rules match in both paths.
     */
    var title: String? by observing(null) {
        setNavigationTitle(
            title
        )
    }
    var leftText: String? by observing(null) {
        setNavigationLeftText(leftText)
    }
    var rightText: String? by observing(null) {
        setNavigationRightText(rightText)
    }
    var rightText2: String? by observing(null) {
        setNavigationRightText2(rightText2)
    }
    var rightText3: String? by observing(null) {
        setNavigationRightText3(rightText3)
    }

    /**
     * A non-null value is a drawable resource id that is shown. Null clears the drawable and
     * collapses the view with GONE. The stored field is also read by setNavigationRightText to
     * decide whether the image may reappear.
     */
    var rightImageSrc: Int? = null
        set(value) {
            field = value
            if (value != null) {
                findViewById<ImageView>(R.id.right_imageView).setImageResource(value)
                findViewById<ImageView>(R.id.right_imageView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.right_imageView).setImageResource(0)
                findViewById<ImageView>(R.id.right_imageView).visibility = View.GONE
            }
        }

    var right2ImageSrc: Int? = null
        set(value) {
            field = value
            if (value != null) {
                findViewById<ImageView>(R.id.right_2_imageView).setImageResource(value)
                findViewById<ImageView>(R.id.right_2_imageView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.right_2_imageView).setImageResource(0)
                findViewById<ImageView>(R.id.right_2_imageView).visibility = View.GONE
            }
        }

    var right3ImageSrc: Int? = null
        set(value) {
            field = value
            if (value != null) {
                findViewById<ImageView>(R.id.right_3_imageView).setImageResource(value)
                findViewById<ImageView>(R.id.right_3_imageView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.right_3_imageView).setImageResource(0)
                findViewById<ImageView>(R.id.right_3_imageView).visibility = View.GONE
            }
        }

    /**
     * Starts as a no-op. It is read only when a tab is selected, so it can be assigned before or
     * after setTabLayoutTitle.
     */
    var tabSelectedListener: (position: Int) -> Unit = { _ -> }

    companion object {
        /**
         * Acts as a sentinel: setTabLayoutTitle changes the minimum width only when a different
         * dimension resource is passed.
         */
        const val DEFAULT_TAB_LAYOUT_WIDTH_RES = R.dimen._180sdp
    }

    init {
        // Inflating with attachToRoot true adds the children to this view. It must run before any
        // findViewById below, or those lookups would find nothing.
        LayoutInflater.from(context).inflate(R.layout.navigation, this, true)
        // Without attributes (created from code), nothing below runs and the child views keep the
        // visibility set in the layout file.
        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(it,
                R.styleable.Navigation, 0, 0)
            // Indices into R.styleable.Navigation
            val titleRes = styledAttributes.getResourceId(8, R.string.empty)
            // A missing title attribute falls back to R.string.empty. The text is resolved through
            // resources, so the attribute must hold a string resource id.
            setNavigationTitle(resources.getText(titleRes).toString())
            val leftImageSrc = styledAttributes.getResourceId(0, 0)
            // The left image has no property and is set only here, so a value of 0 (attribute
            // absent) hides it for good.
            if (leftImageSrc != 0){
                findViewById<ImageView>(R.id.left_imageView).setImageDrawable(ContextCompat.getDrawable(context, leftImageSrc))
                findViewById<ImageView>(R.id.left_imageView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.left_imageView).visibility = View.GONE
            }
            val rightImageSrc = styledAttributes.getResourceId(2, 0)
            if (rightImageSrc != 0) {
                // Goes through the property setter, so the field is stored and the image is made
                // visible. In the else branch the field stays null.
                this.rightImageSrc = rightImageSrc
            }else {
                findViewById<ImageView>(R.id.right_imageView).visibility = View.GONE
            }
            val right2ImageSrc = styledAttributes.getResourceId(3, 0)
            if (right2ImageSrc != 0) {
                // Besides showing the image, this puts a right margin of 14 pixels on it. It
                // changes the existing layout params in place instead of assigning new ones.
                this.right2ImageSrc = right2ImageSrc
                (findViewById<ImageView>(R.id.right_2_imageView).layoutParams as LayoutParams).setMargins(0,0,14,0)
            }else {
                findViewById<ImageView>(R.id.right_2_imageView).visibility = View.GONE
            }
            val right3ImageSrc = styledAttributes.getResourceId(4, 0)
            if (right3ImageSrc != 0) {
                this.right3ImageSrc = right3ImageSrc
                (findViewById<ImageView>(R.id.right_3_imageView).layoutParams as LayoutParams).setMargins(0,0,14,0)
            }else {
                findViewById<ImageView>(R.id.right_3_imageView).visibility = View.GONE
            }
            // The texts are applied after the images, so a non-empty right text at index 5 hides a
            // right image set from index 2.
            val leftTextRes =
                styledAttributes.getResourceId(1, R.string.empty)
            setNavigationLeftText(resources.getText(leftTextRes).toString())
            val rightTextRes =
                styledAttributes.getResourceId(5, R.string.empty)
            setNavigationRightText(resources.getText(rightTextRes).toString())
            val rightText2Res = styledAttributes.getResourceId(6, R.string.empty)
            setNavigationRightText2(resources.getText(rightText2Res).toString())
            val rightText3Res = styledAttributes.getResourceId(7, R.string.empty)
            setNavigationRightText3(resources.getText(rightText3Res).toString())
            // The TypedArray must be recycled after all reads. Reading from it after this line is
            // not allowed.
            styledAttributes.recycle()
        }
    }

    /**
     * 導覽列tab
     */
    fun setTabLayoutTitle(titles: List<String>, widthRes: Int = DEFAULT_TAB_LAYOUT_WIDTH_RES) : TabLayout {
        // Tabs replace the title: the tab strip is shown and the title text view is collapsed.
        findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title_textView).visibility = View.GONE
        if (widthRes != DEFAULT_TAB_LAYOUT_WIDTH_RES){
            // Applies only for a non-default widthRes, passing the resource through sdpToPx and
            // truncating to Int.
            findViewById<TabLayout>(R.id.tabLayout).minimumWidth = sdpToPx(context, widthRes).toInt()
        }
        // Each tab is tagged with its list index. An empty list adds no tabs, so the division
        // below never runs with zero.
        titles.forEachIndexed { id, title ->
            findViewById<TabLayout>(R.id.tabLayout).newTab().also {
                it.text = title
                it.tag = id
            }.let {
                val tabView = it.view.apply {
                    // Splits the strip's current width evenly, for example 600 px over 3 titles
                    // gives each tab a 200 px minimum. Before layout the width is 0, so the
                    // minimum becomes 0.
                    minimumWidth = this@Navigation.findViewById<TabLayout>(R.id.tabLayout).width / titles.size
                }
                findViewById<TabLayout>(R.id.tabLayout).addTab(it)
            }

        }
        // Adds a new listener on each call. Only selection is handled, and reselection and
        // unselection do nothing.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object  : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) = Unit

            override fun onTabUnselected(p0: TabLayout.Tab?) = Unit

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only Int tags are passed on, which are the indices set above. Tabs added
                // elsewhere without an Int tag are ignored.
                tab?.tag?.let { id ->
                    if (id is Int){
                        tabSelectedListener(id)
                    }
                }
            }

        })
        // Returns the strip so callers can configure it further, for example to link it with a
        // pager.
        return findViewById(R.id.tabLayout)
    }

    fun setTabPosition(position: Int) {
        // getTabAt returns null for an index outside the tab range, so a bad position does
        // nothing. Selecting a tab fires onTabSelected and so also tabSelectedListener.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
    }

    private fun setNavigationTitle(s: String?) {
        findViewById<TextView>(R.id.title_textView).text = s
        // Unlike the side texts, an empty title uses INVISIBLE, so it keeps its space in the
        // layout.
        findViewById<TextView>(R.id.title_textView).visibility =
            if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }

    private fun setNavigationLeftText(text: String?) {
        findViewById<TextView>(R.id.left_textView).text = text
        findViewById<TextView>(R.id.left_textView).visibility = if (text.isNullOrEmpty())
            View.GONE else View.VISIBLE
    }

    private fun setNavigationRightText(text: String?) {
        findViewById<TextView>(R.id.right_textView).text = text
        findViewById<TextView>(R.id.right_textView).visibility = if (text.isNullOrEmpty())
            View.GONE else View.VISIBLE
        // Text and right image are exclusive: text "Done" hides the image. Null or empty text
        // shows the image again only if rightImageSrc is non-null; otherwise the image's
        // visibility is left unchanged.
        if (findViewById<TextView>(R.id.right_textView).visibility == View.VISIBLE){
            findViewById<ImageView>(R.id.right_imageView).visibility = View.GONE
        }else if (rightImageSrc != null){
            findViewById<ImageView>(R.id.right_imageView).visibility = View.VISIBLE
        }
    }

    private fun setNavigationRightText2(text: String?) {
        findViewById<TextView>(R.id.right_2_textView).text = text
        // Unlike the first right text, the second and third texts do not change their image views,
        // so text and image can be shown together in these slots.
        findViewById<TextView>(R.id.right_2_textView).visibility = if (text.isNullOrEmpty())
            View.GONE else View.VISIBLE
    }

    private fun setNavigationRightText3(text: String?) {
        findViewById<TextView>(R.id.right_3_textView).text = text
        findViewById<TextView>(R.id.right_3_textView).visibility = if (text.isNullOrEmpty())
            View.GONE else View.VISIBLE
    }
}
