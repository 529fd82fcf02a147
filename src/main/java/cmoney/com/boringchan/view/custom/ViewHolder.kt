/*
 * A plain RecyclerView holder that only keeps the given item view.
 */
package cmoney.com.boringchan.view.custom

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(
  view: View
) : RecyclerView.ViewHolder(view)
