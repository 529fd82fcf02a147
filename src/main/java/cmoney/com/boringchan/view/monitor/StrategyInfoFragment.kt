package cmoney.com.boringchan.view.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup

import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation

/**
 * Shows two info panels and keeps exactly one of them visible, picked by the title radio group.
 */
class StrategyInfoFragment : BaseFragment() {

    companion object {
        fun newInstance(): StrategyInfoFragment {
            return StrategyInfoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_strategy_info, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Back button: pops this fragment off the stack.
        requireView().findViewById<Navigation>(R.id.navigation).leftButtonClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        }

        requireView().findViewById<RadioGroup>(R.id.title_radioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Every branch sets both panels, so one is always visible and the other hidden. An
                // id other than the two buttons, such as -1 when the check is cleared, matches no
                // branch and leaves the panels as they were.
                when (checkedId) {
                    // The strategy button shows the sell strategy panel.
                    R.id.strategy_radioButton -> {
                        requireView().findViewById<LinearLayout>(R.id.sell_strategy_info_layout).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.price_strategy_info_layout).visibility = View.GONE
                    }
                    R.id.price_radioButton -> {
                        requireView().findViewById<LinearLayout>(R.id.sell_strategy_info_layout).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.price_strategy_info_layout).visibility = View.VISIBLE
                    }
                }
            }
        })
    }
}
