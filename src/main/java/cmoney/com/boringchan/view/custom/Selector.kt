/*
 * A spinner wrapper whose entries come either from a resource array named in XML attributes or
 * from the options list. Either source is wrapped in an ArrayAdapter using the same item and
 * dropdown layouts. optionIndex and onItemSelectedListener are forwarded to spinner_name. Assign
 * options before optionIndex, because an index set while no adapter exists is dropped and is not
 * reapplied when data arrives.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import cmoney.com.boringchan.R
import kotlinx.android.synthetic.main.selector.view.*
import unnamed.observing

class Selector @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {


    /**
     * Assigning null leaves the current adapter in place; a non-null list builds a new adapter.
     */
    var options: ArrayList<String>? by observing(null) {
        if (options != null) {
            setData(options!!)
        }
    }

    var optionIndex: Int? by observing(null) {
        val index = optionIndex
        index ?: return@observing
        // Without an adapter the index is ignored, not stored for later.
        if (spinner_name.adapter != null) {
            spinner_name.setSelection(index)
        }
    }

    var onItemSelectedListener: AdapterView.OnItemSelectedListener? by observing(null) {
        spinner_name.onItemSelectedListener = onItemSelectedListener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.selector, this, true)

        attrs?.let {
            // Index 0 of the Selector styleable holds a resource id; 0 means the attribute is
            // absent, and then no adapter is built.
            val a = context.obtainStyledAttributes(it, R.styleable.Selector, 0, 0)
            val spinnerData = a.getResourceId(0, 0)
            if (spinnerData != 0) {
                setData(spinnerData)
            }
            // The TypedArray is recycled once the id has been read.
            a.recycle()
        }
    }

    /**
     * Builds the adapter from a string-array resource id rather than a list.
     */
    private fun setData(spinnerData: Int) {
        ArrayAdapter.createFromResource(
            context,
            spinnerData,
            R.layout.textview_spinner
        ).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner_name.adapter = adapter
        }
    }

    private fun setData(data: ArrayList<String>) {
        ArrayAdapter(
            context,
            R.layout.textview_spinner,
            data
        ).also { arrayAdapter ->
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner_name.adapter = arrayAdapter
        }
    }
}
