/*
 * Shows a description screen in which part of the second text block is colored, and wires the
 * navigation bar's left button to pop(). Inside onCreateView the layout is inflated, then styled,
 * then given its listener, before the view is returned.
 */
package cmoney.com.boringchan.view.other

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation

class ChooseStockDescriptionFragment : BaseFragment() {

    companion object {

        fun newInstance(): ChooseStockDescriptionFragment {
            return ChooseStockDescriptionFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_choose_stock_description, container, false)
        setViews(view)
        setListener(view)
        return view
    }

    private fun setViews(view: View) {
        // The span offsets are fixed character indices into this localized string, so every
        // translation needs at least 77 characters or setSpan throws. Changing the wording changes
        // which characters turn blue_90ebff.
        val target = getString(R.string.choose_stock_description_2)
        val ssb2 = SpannableString(target).apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_90ebff)), 65, 65 + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.findViewById<TextView>(R.id.tv_choose_stock_description_2).text = ssb2
    }

    private fun setListener(view: View) {
        view.findViewById<Navigation>(R.id.navigation).apply {
            leftButtonClickListener = View.OnClickListener {
                pop()
            }
        }
    }
}
