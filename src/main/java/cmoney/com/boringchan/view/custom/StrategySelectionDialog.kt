/*
 * Wraps a StrategySelectView in an AlertDialog; the view and the builder are both lazy, so the
 * view is created the first time either one is read.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog

import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.utility.AbstractDialog

class StrategySelectionDialog(context: Context, isPaid: Boolean, defaultStrategy: MonitorStrategy.Scope? = null) : AbstractDialog() {

  override val dialogView : View by lazy { StrategySelectView(context, isPaid, defaultStrategy) }

  override val builder: AlertDialog.Builder by lazy { AlertDialog.Builder(context).setView(dialogView) }

}
