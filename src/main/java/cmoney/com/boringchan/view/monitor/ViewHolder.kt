/*
 * Holds one list row view for a RecyclerView, adding nothing.
 */
package cmoney.com.boringchan.view.monitor

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
}
