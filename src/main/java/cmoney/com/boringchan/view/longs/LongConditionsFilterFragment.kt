/*
 * Builds the long-pick condition page by pairing each control with a live data of the view model
 * through bindSwitch, bindTechStrategySwitch and bindRadioGroup. Each pair carries changes both
 * ways: a user change writes the live data, and the observer then writes the settings copy and
 * redraws the control, so user and programmatic changes take the same path. Confirm shows loading
 * and asks the view model to save, and the result observer ends the loading and then either pops
 * the page or shows a message. Back cleans the view model and pops without saving.
 */
package cmoney.com.boringchan.view.longs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.Enums.SwitchStatus
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.ConditionSwitchView
import cmoney.com.boringchan.viewModel.LongConditionsFilterViewModel

import kotlinx.android.synthetic.main.fragment_long_conditions_filter.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The long-pick screening conditions. Every control shows one live data of the view model; a
 * change goes back into that live data and into the view model's editable copy of the settings,
 * which only reaches the shared settings when confirm saves it.
 */
class LongConditionsFilterFragment : BaseFragment() {

    companion object {
        private const val ARG_OPEN_FROM = "OPEN_FROM"

        /**
         * openFrom is stored in the arguments under ARG_OPEN_FROM, which survive the fragment
         * being recreated.
         */
        fun newInstance(openFrom: OpenLongConditionsFrom): LongConditionsFilterFragment {
            return LongConditionsFilterFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_OPEN_FROM, openFrom)
                }
            }
        }
    }

    /**
     * Scoped to this fragment: the view model copies the saved settings when it is built, so each
     * opening of the page starts from them.
     */
    private val viewModel: LongConditionsFilterViewModel by viewModel { parametersOf(requireActivity().application) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflated here, without attaching; binding waits for onViewCreated.
        return inflater.inflate(R.layout.fragment_long_conditions_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every observer here uses viewLifecycleOwner, so it is dropped with the view and bound
        // afresh when a new view is created.
        bindData(view)
        setListener(view)
    }

    private fun bindData(view: View) {
        viewModel.liveDataMonitorOptions.observe(viewLifecycleOwner, Observer {
            // The saved index is read, not observed; the spinner listener keeps it current, so a
            // new option list keeps the chosen position.
            view.monitor_target_selector.options = it
            view.monitor_target_selector.optionIndex = viewModel.liveDataMonitorOptionsIndex.value
        })

        // 技術面
        bindLogic(view.tech_strategy_logic_radioGroup, view.tech_strategy_and_radioButton.id,
            view.tech_strategy_or_radioButton.id, viewModel.liveDataTechStrategyLogic) {
            // The update lambdas also run on the first delivery of the saved value, so the
            // settings copy mirrors the controls from the start.
            viewModel.uiFilterSetting.logicTechStrategyLogic = it
        }
        // These four tech-strategy switches share the rule that one must stay on.
        bindTechStrategySwitch(view.granville_over_switch, viewModel.liveDataGranvilleOver) { viewModel.uiFilterSetting.granvilleOver = it }
        bindTechStrategySwitch(view.smooth_over_switch, viewModel.liveDataSmoothOver) { viewModel.uiFilterSetting.smoothOver = it }
        bindTechStrategySwitch(view.new_high_form_switch, viewModel.liveDataNewHighForm) { viewModel.uiFilterSetting.newHighForm = it }
        bindTechStrategySwitch(view.in_bull_market_switch, viewModel.liveDataInBullMarket) { viewModel.uiFilterSetting.inBullMarket = it }

        // 籌碼面
        bindLogic(view.chip_filter_logic_radioGroup, view.chip_filter_and_radioButton.id,
            view.chip_filter_or_radioButton.id, viewModel.liveDataChipFilterLogic) {
            viewModel.uiFilterSetting.logicChipFilterLogic = it
        }
        // Chip switches have no such rule, so all three may be off.
        bindSwitch(view.major_buy_switch, viewModel.liveDataMajorBuy) { viewModel.uiFilterSetting.majorBuy = it }
        bindSwitch(view.institutional_buy_switch, viewModel.liveDataInstitutionalBuy) { viewModel.uiFilterSetting.institutionalBuy = it }
        bindSwitch(view.chips_period_bull_switch, viewModel.liveDataChipsPeriodBull) { viewModel.uiFilterSetting.chipsPeriodBull = it }

        // 基本面
        bindSwitch(view.volume_switch, viewModel.liveDataVolumeSwitch, view.volume_level_radioGroup) {
            viewModel.uiFilterSetting.volumeSwitch = it
        }
        // The level group is only hidden while its switch is off, and its value stays in the
        // settings copy. Example: HigherThan500 checks volume_500, and checking volume_1000 writes
        // HigherThan1000 back.
        bindRadioGroup(view.volume_level_radioGroup, viewModel.liveDataVolumeLevel, mapOf(
            Enums.VolumeLevel.HigherThan200 to view.volume_200_radioButton.id,
            Enums.VolumeLevel.HigherThan500 to view.volume_500_radioButton.id,
            Enums.VolumeLevel.HigherThan1000 to view.volume_1000_radioButton.id,
            Enums.VolumeLevel.HigherThan3000 to view.volume_3000_radioButton.id
        )) { viewModel.uiFilterSetting.volumeLevel = it }
        bindSwitch(view.volume_5ma_switch, viewModel.liveDataVolume5MASwitch, view.volume_5ma_level_radioGroup) {
            viewModel.uiFilterSetting.volume5MASwitch = it
        }
        // Same four levels as the daily volume, bound to the five-day average group.
        bindRadioGroup(view.volume_5ma_level_radioGroup, viewModel.liveDataVolume5MALevel, mapOf(
            Enums.VolumeLevel.HigherThan200 to view.volume_5ma_200_radioButton.id,
            Enums.VolumeLevel.HigherThan500 to view.volume_5ma_500_radioButton.id,
            Enums.VolumeLevel.HigherThan1000 to view.volume_5ma_1000_radioButton.id,
            Enums.VolumeLevel.HigherThan3000 to view.volume_5ma_3000_radioButton.id
        )) { viewModel.uiFilterSetting.volume5MALevel = it }
        bindSwitch(view.moving_average_switch, viewModel.liveDataMovingAverageSwitch, view.ma_line_count_radioGroup) {
            viewModel.uiFilterSetting.movingAverageSwitch = it
        }
        // Six choices, MoreThan0 to MoreThan5, each tied to its own button and written to
        // priceHigherThanMaLineCount.
        bindRadioGroup(view.ma_line_count_radioGroup, viewModel.liveDataMaLineCount, mapOf(
            Enums.LongMovingAverageOption.MoreThan0 to view.ma_line_count_0_radioButton.id,
            Enums.LongMovingAverageOption.MoreThan1 to view.ma_line_count_1_radioButton.id,
            Enums.LongMovingAverageOption.MoreThan2 to view.ma_line_count_2_radioButton.id,
            Enums.LongMovingAverageOption.MoreThan3 to view.ma_line_count_3_radioButton.id,
            Enums.LongMovingAverageOption.MoreThan4 to view.ma_line_count_4_radioButton.id,
            Enums.LongMovingAverageOption.MoreThan5 to view.ma_line_count_5_radioButton.id
        )) { viewModel.uiFilterSetting.priceHigherThanMaLineCount = it }

        bindSwitch(view.share_capital_switch, viewModel.liveDataShareCapitalSwitch, view.share_capital_options) {
            viewModel.uiFilterSetting.shareCapitalSwitch = it
        }
        // Min, mid and max capital are independent, so any mix may be on, and they show only while
        // share_capital_options is visible.
        bindSwitch(view.min_share_capital_switch, viewModel.liveDataMinShareCapital) { viewModel.uiFilterSetting.minShareCapital = it }
        bindSwitch(view.mid_share_capital_switch, viewModel.liveDataMidShareCapital) { viewModel.uiFilterSetting.midShareCapital = it }
        bindSwitch(view.max_share_capital_switch, viewModel.liveDataMaxShareCapital) { viewModel.uiFilterSetting.maxShareCapital = it }

        // The filter applies only one of today higher / lower (higher first), so turning one on
        // turns the other off.
        bindSwitch(view.today_price_switch, viewModel.liveDataTodayPriceSwitch, view.today_price_options) {
            viewModel.uiFilterSetting.todayPriceSwitch = it
        }
        bindSwitch(view.today_higher_switch, viewModel.liveDataTodayHigher) {
            viewModel.uiFilterSetting.todayHigher = it
            // Example: lower is on and the user turns higher on. Higher goes ON, this writes OFF
            // to lower, and lower's observer clears todayLower and unchecks its switch. Turning
            // higher off leaves lower alone.
            if (it) viewModel.liveDataTodayLower.value = SwitchStatus.OFF
        }
        bindSwitch(view.today_lower_switch, viewModel.liveDataTodayLower) {
            viewModel.uiFilterSetting.todayLower = it
            // Mirror of the rule above. Neither write bounces back, since only a switch turned on
            // clears the other.
            if (it) viewModel.liveDataTodayHigher.value = SwitchStatus.OFF
        }
        bindSwitch(view.three_line_twisted_switch, viewModel.liveThreeLineTwisted) { viewModel.uiFilterSetting.threeLineTwisted = it }

        // 衍生股
        bindSwitch(view.has_future_switch, viewModel.liveDataHasFuture) { viewModel.uiFilterSetting.hasFuture = it }
        bindSwitch(view.has_warrant_switch, viewModel.liveDataHasWarrant) { viewModel.uiFilterSetting.hasWarrant = it }
        bindSwitch(view.day_trade_available_switch, viewModel.liveDataDayTradeAvailable) { viewModel.uiFilterSetting.dayTradeAvailable = it }

        viewModel.liveDataApiResult.observe(viewLifecycleOwner, Observer {
            // stopLoading runs on every result, ending the loading begun by confirm.
            stopLoading()
            if (it.isSuccess) {
                pop()
            } else {
                // An empty message falls back to the generic update failure text.
                Toast.makeText(requireContext(), it.message.ifEmpty { getString(R.string.data_update_fail) },
                    Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setListener(view: View) {
        view.monitor_target_selector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                // The index is stored before setMonitorTarget, so a later options update reselects
                // this position.
                viewModel.liveDataMonitorOptionsIndex.value = position
                viewModel.setMonitorTarget(position)
            }

            // With nothing selected, the stored index and target stay as they were.
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

        // Back drops a save still in flight, so nothing the page changed is applied.
        view.navigation.leftButtonClickListener = View.OnClickListener {
            viewModel.onClean()
            pop()
        }

        view.navigation.rightButtonClickListener = View.OnClickListener {
            // Loading stays up until liveDataApiResult delivers, and the page pops only on
            // success.
            startLoading()
            viewModel.save()
        }
    }

    /**
     * Shows a switch's live data on the view (and whether its options are visible), and keeps the
     * live data and the settings copy in step with the switch.
     */
    private fun bindSwitch(switchView: ConditionSwitchView, liveData: MutableLiveData<SwitchStatus>,
                           options: View? = null, update: (Boolean) -> Unit) {
        liveData.observe(viewLifecycleOwner, Observer {
            // Anything other than ON reads as off.
            val isOn = it == SwitchStatus.ON
            // update runs before the view is set, so the settings copy already holds the value
            // when the switch redraws.
            update(isOn)
            switchView.checked = isOn
            options?.visibility = if (isOn) View.VISIBLE else View.GONE
        })
        // The listener writes nothing but the live data; the observer above carries the value to
        // the settings copy and the options.
        switchView.onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            liveData.value = if (isChecked) SwitchStatus.ON else SwitchStatus.OFF
        }
    }

    /**
     * A tech-strategy switch: with all four off nothing passes the filter, so the last one on
     * can't be turned off.
     */
    private fun bindTechStrategySwitch(switchView: ConditionSwitchView, liveData: MutableLiveData<SwitchStatus>,
                                       update: (Boolean) -> Unit) {
        // bindSwitch installs a plain listener, which the next line replaces, since the switch
        // holds one listener at a time.
        bindSwitch(switchView, liveData, null, update)
        switchView.onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            liveData.value = if (isChecked) SwitchStatus.ON else SwitchStatus.OFF
            // The OFF is written first, so the observer has already updated the settings copy when
            // the view model checks.
            if (!isChecked && viewModel.checkIfAllTechStrategySwitchesOff()) {
                Toast.makeText(requireContext(), R.string.must_select_one_record, Toast.LENGTH_SHORT).show()
                // Example: only granville is on and the user turns it off. OFF goes out, the check
                // finds all four off, a toast shows, and ON re-checks the switch.
                liveData.value = SwitchStatus.ON
            }
        }
    }

    private fun bindLogic(group: RadioGroup, andId: Int, orId: Int, liveData: MutableLiveData<Enums.LogicalOperator>,
                          update: (Enums.LogicalOperator) -> Unit) {
        // AND and OR map to the group's two buttons.
        bindRadioGroup(group, liveData, mapOf(Enums.LogicalOperator.AND to andId, Enums.LogicalOperator.OR to orId), update)
    }

    /**
     * Checks the button of the live data's value, and puts the value of a checked button back.
     */
    private fun <T> bindRadioGroup(group: RadioGroup, liveData: MutableLiveData<T>, buttonIds: Map<T, Int>,
                                   update: (T) -> Unit) {
        liveData.observe(viewLifecycleOwner, Observer { value ->
            update(value)
            // A value with no button leaves the group as it is, though update still stores it.
            buttonIds[value]?.let {
                // check is skipped when the button is already checked, so the group listener isn't
                // triggered for nothing.
                if (group.checkedRadioButtonId != it) group.check(it)
            }
        })
        group.setOnCheckedChangeListener { _, checkedId ->
            buttonIds.entries.find { it.value == checkedId }?.let {
                // Writing only a changed value stops the group and the observer from feeding each
                // other in a loop.
                if (liveData.value != it.key) liveData.value = it.key
            }
        }
    }
}
