/*
 * Edit mode: Modify points at an existing condition and strategy, and Add starts a new one.
 */
package cmoney.com.boringchan.view.monitor

sealed class MonitorEditType {
    data class Modify(val conditionId: Long, val strategyId: Int) : MonitorEditType()
    object Add : MonitorEditType()
}
