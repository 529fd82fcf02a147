/*
 * Shows a trial notice with a changeable title and an underlined upgrade text whose clicks run a
 * caller-supplied callback.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import cmoney.com.boringchan.R

import kotlinx.android.synthetic.main.view_trial_tip.view.*

class TrialTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
  init {
    inflate(context,R.layout.view_trial_tip, this)
    // Assigning the flags replaces any existing paint flags with the underline flag alone.
    tv_upgrade.paintFlags = Paint.UNDERLINE_TEXT_FLAG
  }

  fun setUpGradeListener(listener: () -> Unit) {
    // The clicked View is dropped, because the callback takes no arguments.
    tv_upgrade.setOnClickListener { listener() }
  }

  fun setTitle(title: String) {
    trial_title_textView.text = title
  }

  fun setTitle(@StringRes res: Int) {
    trial_title_textView.setText(res)
  }
}
