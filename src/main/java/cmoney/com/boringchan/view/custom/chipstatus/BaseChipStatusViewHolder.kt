/*
 * Binds one stock-symbol row: code and name text, a chip-status icon whose image and visibility
 * depend on the table mode, and an alternating background. The mode is fixed when the holder is
 * built, and bind reads it on every call, so a recycled holder redraws for its new symbol. In
 * GROUP_STOCK mode the icon follows a monitored-id stream through a subscription kept in
 * disposables. The icon's tag records which icon is showing, so subclasses can check it later.
 * setColorBy lets subclasses tint numeric text by its sign.
 */
package cmoney.com.boringchan.view.custom.chipstatus

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.Enums.ChipStatus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

@SuppressLint("NonConstantResourceId")
open class BaseChipStatusViewHolder(itemView: View, val tableMode: Enums.MainTableMode? = null) : RecyclerView.ViewHolder(itemView) {

    /**
     * Owned by this holder. bind clears this container and adds a new subscription on every call
     * in GROUP_STOCK mode.
     */
    val disposables = CompositeDisposable()
    private val tvCode: TextView? = itemView.findViewById(R.id.code)
    private val tvName: TextView? = itemView.findViewById(R.id.name)
    protected val imgViewChipStatus: ImageView? = itemView.findViewById(R.id.imgV_chip_status)
    /**
     * Drawable ids double as tag values, and subclasses compare the icon's tag with inMonitorTag.
     */
    protected val inMonitorTag = R.drawable.icon_in_monitor
    private val outMonitorTag = R.drawable.icon_out_monitor
    protected val chipStatusLayout: LinearLayout? = itemView.findViewById(R.id.chip_status_layout)


    /**
     * Subclasses call this first and then bind their own columns; all lookups here are null-safe,
     * so a layout without one of these ids still binds.
     */
    open fun bind(model: BoringChanSymbol) {
        tvCode?.text = model.code
        tvName?.text = model.name
        when (tableMode) {
            Enums.MainTableMode.SHORT -> {
                model.data3750389?.let { data ->
                    when {
                        // Only the green-forest flag matters in this mode; otherwise the image is
                        // cleared and the icon hidden.
                        data.isGreenForest -> {
                            imgViewChipStatus?.setImageResource(R.drawable.group_6)
                            imgViewChipStatus?.visibility = View.VISIBLE
                        }
                        else -> {
                            imgViewChipStatus?.setImageDrawable(null)
                            imgViewChipStatus?.visibility = View.GONE
                        }
                    }
                }
            }
            Enums.MainTableMode.LONG -> {
                when (model.chipStatus) {
                    ChipStatus.NineLight -> {
                        imgViewChipStatus?.setImageResource(R.drawable.group)
                    }
                    ChipStatus.FiveLight -> {
                        imgViewChipStatus?.setImageResource(R.drawable.group_2)
                    }
                    ChipStatus.FourSeason -> {
                        imgViewChipStatus?.setImageResource(R.drawable.group_3)
                    }
                    ChipStatus.LocalForeignBuy -> {
                        imgViewChipStatus?.setImageResource(R.drawable.group_4)
                    }
                    ChipStatus.ThreeDimension -> {
                        imgViewChipStatus?.setImageResource(R.drawable.group_5)
                    }
                    else -> {
                        imgViewChipStatus?.setImageDrawable(null)
                    }
                }

                // GreenForest has no drawable in this mode and None means no status, so both hide
                // the icon; every other status shows it.
                if (model.chipStatus == ChipStatus.GreenForest || model.chipStatus == ChipStatus.None) {
                    imgViewChipStatus?.visibility = View.GONE
                } else {
                    imgViewChipStatus?.visibility = View.VISIBLE
                }
            }
            Enums.MainTableMode.GROUP_STOCK -> {
                // Clearing first drops the subscription left from this holder's previous row,
                // which would otherwise keep writing that row's icon into this recycled view.
                disposables.clear()
                // The lambda captures this call's model; if an emitted list holds "A", row "A"
                // gets the in-monitor icon and other rows get the out icon.
                BoringChanService.instance.observableIdsInMonitor.subscribe { ids ->
                    if (ids.contains(model.code)) {
                        imgViewChipStatus?.tag = inMonitorTag
                        imgViewChipStatus?.setImageResource(R.drawable.icon_in_monitor)
                    } else {
                        imgViewChipStatus?.tag = outMonitorTag
                        imgViewChipStatus?.setImageResource(R.drawable.icon_out_monitor)
                    }
                }.addTo(disposables)
            }
            null -> Unit
        }

        // Even positions get one shade and odd positions the other; NO_POSITION (-1) gives -1 % 2
        // = -1 and takes the else shade.
        when (adapterPosition % 2) {
            0 -> itemView.setBackgroundResource(R.color.black_28292d)
            else -> itemView.setBackgroundResource(R.color.black_2d2e32)
        }
    }

    protected fun TextView.setColorBy(data: String?) {
        // Null or non-numeric text stays white; "3.5" turns red, "-1.2" green and "0" white.
        when (val value = data?.toDoubleOrNull()) {
            null -> setTextColor(Color.WHITE)
            else -> {
                when {
                    value > 0f -> {
                        setTextColor(ContextCompat.getColor(context, R.color.red_ff2b2b))
                    }
                    value < 0f -> {
                        setTextColor(ContextCompat.getColor(context, R.color.green_39b54a))
                    }
                    else -> {
                        setTextColor(Color.WHITE)
                    }
                }
            }
        }
    }
}
