package cmoney.com.boringchan.view.monitor

import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.view.BaseFragment

/**
 * Adds no members; it joins BaseFragment with IStrategyFragment for one strategy type T.
 */
abstract class StrategyFragment<T: MonitorStrategy> : BaseFragment(), IStrategyFragment<T>
{

}
