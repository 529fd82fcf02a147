/*
 * A compact dropdown built from a ConstraintLayout around an inflated spinner. Its choices come
 * from a string-array resource, given by XML attribute or optionsResId. Selection and listener are
 * forwarded to the spinner through property delegates.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.annotation.ArrayRes
import androidx.constraintlayout.widget.ConstraintLayout

import cmoney.com.boringchan.R

import kotlinx.android.synthetic.main.mini_selector.view.*

import unnamed.observing

class MiniSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Assigning a non-null id rebuilds the spinner's adapter from that array; null leaves the
     * current adapter in place.
     */
    @get:ArrayRes
    var optionsResId: Int? by observing<Int?>(null) {
        optionsResId?.let {
            setData(it)
        }
    }

    /**
     * The index is applied only when an adapter exists; setData does not reapply it later.
     */
    var optionIndex: Int? by observing<Int?>(null) {
        optionIndex?.let {
            if(spinner_name.adapter != null) {
                spinner_name.setSelection(it)
            }
        }
    }

    var onItemSelectedListener: AdapterView.OnItemSelectedListener? by observing<AdapterView.OnItemSelectedListener?>(null) {
        spinner_name.onItemSelectedListener = onItemSelectedListener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.mini_selector, this, true)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.MiniSelector, 0, 0
            )

            // Read resId for values
            val defaultResId = typedArray.getResourceId(0, 0)
            if(defaultResId != 0) {
                setData(defaultResId)
            }

            typedArray.recycle()
        }
    }

    /**
     * Creates a new adapter each call, replacing the previous one. It uses textview_mini_spinner
     * for the closed view and the platform dropdown item layout for the list.
     */
    private fun setData(@ArrayRes resId: Int) {
        val adapter = ArrayAdapter.createFromResource(
                context,
                resId,
                R.layout.textview_mini_spinner
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_name.adapter = adapter
    }
}
