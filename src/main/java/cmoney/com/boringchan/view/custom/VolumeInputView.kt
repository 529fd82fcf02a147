/*
 * A numeric stepper where the minus and plus buttons change a whole-number volume, and typing in
 * the field updates it too. Every change is pushed to volumeSubject as text. The button and typing
 * listeners are attached in onFinishInflate, which Android calls only when the view is inflated
 * from XML.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.hideSoftInput

import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.view_input_price.view.*

// @JvmOverloads: layouts inflate it through the (Context, AttributeSet) constructor
class VolumeInputView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

  private var mVolume: Int = 0

  var volume: Int
    get() = mVolume
    set(value) {
      // setText fires the watcher below, which already stores the parsed value and emits it; this
      // setter then emits and stores the same value again.
      input_editText.setText(value.toString())
      volumeSubject.onNext(value.toString())
      mVolume = value
    }

  val volumeSubject = PublishSubject.create<String>()

  init {
    inflate(context, R.layout.view_input_price, this)
    input_editText.inputType = InputType.TYPE_CLASS_NUMBER
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    setListeners()
  }

  private fun setListeners() {
    minus_button.setOnClickListener {
      // The volume goes down only while it is above MIN_VALUE, so a volume of 0 stays at 0.
      if (volume > MIN_VALUE) {
        volume -= 1
        input_editText.clearFocus()
        hideSoftInput()
      }
    }

    plus_button.setOnClickListener {
      volume += 1
      input_editText.clearFocus()
      hideSoftInput()
    }

    input_editText.addTextChangedListener(object : TextWatcher {
      var preVolume: String? = null
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Records the text as it stood before the edit.
        preVolume = s.toString()
      }

      // An empty field counts as zero. Non-empty text is parsed with toIntOrNull, and text beyond
      // Int range is ignored.
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s?.let {
          if (it.isEmpty()) {
            mVolume = 0
            volumeSubject.onNext("0")
          } else {
            mVolume = it.toString().toIntOrNull() ?: return
            volumeSubject.onNext("$it")
          }
        }
      }

    })
  }

}
