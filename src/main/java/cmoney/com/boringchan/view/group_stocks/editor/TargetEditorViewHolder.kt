/*
 * Binds one symbol row in the stock editor list by writing the symbol's name and code into the
 * row's two text views.
 */
package cmoney.com.boringchan.view.group_stocks.editor

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol

class TargetEditorViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Both views are looked up again on every bind rather than cached.
     */
    fun setView(symbol: BoringChanSymbol) {
        view.findViewById<TextView>(R.id.textView_targetName).text = symbol.name
        view.findViewById<TextView>(R.id.textView_targetId).text = symbol.code
    }

}
