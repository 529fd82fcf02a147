// Plain stand-in for MPAndroidChart's chart components (com.github.mikephil.charting, not served):
// the description, legend and axes of a chart, which keep what they are set to.
package com.github.mikephil.charting.components

import android.graphics.Color

abstract class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

abstract class AxisBase : ComponentBase() {
    var isDrawLabelsEnabled = true
        private set
    var isDrawGridLinesEnabled = true
        private set
    var isDrawAxisLineEnabled = true
        private set

    fun setDrawLabels(enabled: Boolean) {
        isDrawLabelsEnabled = enabled
    }

    fun setDrawGridLines(enabled: Boolean) {
        isDrawGridLinesEnabled = enabled
    }

    fun setDrawAxisLine(enabled: Boolean) {
        isDrawAxisLineEnabled = enabled
    }
}

class XAxis : AxisBase()

class YAxis(val axisDependency: AxisDependency) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }

    /**
     * Only OUTSIDE_CHART is offered here; MPAndroidChart also has INSIDE_CHART.
     */
    enum class YAxisLabelPosition { OUTSIDE_CHART }

    var textSize = 10f
    var textColor = Color.BLACK
    /** The width the axis' labels may take, in dp. */
    var minWidth = 0f
    var maxWidth = Float.POSITIVE_INFINITY
    var labelPosition = YAxisLabelPosition.OUTSIDE_CHART
        private set

    fun setPosition(position: YAxisLabelPosition) {
        labelPosition = position
    }
}
