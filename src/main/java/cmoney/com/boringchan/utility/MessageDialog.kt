/*
 * Builds an AlertDialog around an inflated custom layout that holds a title, a message, a content
 * area and an action area. The setters return the dialog so calls can be chained. addButton styles
 * a Button and stores it in buttonGroup, but buttons are attached to the action area only when
 * create() runs, so every button must be added before create(). create() chooses a horizontal or
 * vertical layout from the button count and then hands off to the base class. Text watchers
 * registered at construction hide the title or message view whenever its text becomes empty.
 */
package cmoney.com.boringchan.utility

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import cmoney.com.boringchan.R

import io.reactivex.disposables.CompositeDisposable

/**
 * MessageDialog:
 * - title message 可以是 null or empty
 * - 按鈕字的style必為bold，color依 [ButtonStyle] 而定，不可自訂
 * - 灰色的色碼是505050，紅色是ee5142，disable是bbbbbb
 * - 按鈕 有三個或以上時改為垂直排列，按鈕之間以分隔線隔開
 */
class MessageDialog(private val context: Context) : AbstractDialog() {
    /**
     * Inflated on first use. The builder below reads it during construction, so it is in fact
     * inflated as soon as the dialog object exists.
     */
    override val dialogView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.custom_base_dialog, null)
    }
    override val builder: AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)
    private val titleTextView by lazy { dialogView.findViewById<TextView>(R.id.textViewTitle) }
    private val messageTextView by lazy { dialogView.findViewById<TextView>(R.id.textViewMessage) }
    private val actionArea by lazy { dialogView.findViewById<LinearLayout>(R.id.linearLayout_actions) }
    /**
     * Holds the buttons in the order they were added, until create() attaches them.
     */
    private val buttonGroup = mutableListOf<Button>()
    private val disposable = CompositeDisposable()

    fun setTitle(title: String?): MessageDialog {
        titleTextView.text = title
        return this
    }

    fun setMessage(message: String?): MessageDialog {
        messageTextView.text = message
        return this
    }

    fun setMessage(spannedMessage: Spanned?): MessageDialog {
        messageTextView.text = spannedMessage
        return this
    }

    /**
     * The button is returned so the caller can adjust it. With three or more buttons, create()
     * replaces its layoutParams.
     */
    fun addButton(title: String, buttonStyle: ButtonStyle, action: (() -> Unit)? = null): Button {
        val button = Button(context)
        button.text = title
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._16sdp))
        button.setTypeface(button.typeface, Typeface.BOLD)
        button.background = ColorDrawable(Color.TRANSPARENT)
        // minHeight is the TextView minimum and minimumHeight is the View minimum. Setting both to
        // 1 lets the button shrink to the height of its text.
        button.minHeight = 1
        button.minimumHeight = 1
        button.requestLayout()
        button.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f)
        when(buttonStyle) {
            MessageDialog.ButtonStyle.DEFAULT -> {
                button.setTextColor(Color.parseColor("#ee5142"))
            }
            MessageDialog.ButtonStyle.CANCEL -> {
                button.setTextColor(Color.parseColor("#505050"))
            }
            MessageDialog.ButtonStyle.DISABLE -> {
                button.setTextColor(Color.parseColor("#bbbbbb"))
            }
        }
        // The caller's action runs first, then the disposable is cleared and the dialog dismissed,
        // so the action still sees the dialog showing.
        button.setOnClickListener {
            action?.invoke()
            disposable.clear()
            dialog?.dismiss()
        }
        buttonGroup.add(button)

        return button
    }

    /**
     * For menu(s) show
     */
    fun setStyleAsButtonMenu() {
        val contentLayout = dialogView.findViewById<LinearLayout>(R.id.linearLayout_content)
        contentLayout.visibility = View.GONE
        val mSeparator = dialogView.findViewById<View>(R.id.separationLine)
        mSeparator.visibility = View.GONE
        actionArea.orientation = LinearLayout.VERTICAL
        // Only buttons already in buttonGroup get the extra padding, so call this after all
        // addButton calls.
        buttonGroup.forEach {
            val sp18 = context.resources.getDimension(R.dimen._18sdp).toInt()
            it.setPadding(0, sp18,0, sp18)
        }
    }

    fun addCustomView(view: View, layoutParams: LayoutParams) {
        view.layoutParams = layoutParams
        val contentLayout = dialogView.findViewById<LinearLayout>(R.id.linearLayout_content)
        contentLayout.addView(view)
    }

    /**
     * For menu(s) show
     */
    fun cleanPadding() {
        val contentLayout = dialogView.findViewById<LinearLayout>(R.id.linearLayout_content)
        contentLayout.setPadding(0, 0, 0, 0)

        // These new params replace everything the layout had before, including any weight.
        val params = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        params.setMargins(0, 0, 0, 0)
        contentLayout.layoutParams = params
        val mSeparator = dialogView.findViewById<View>(R.id.separationLine)
        mSeparator.visibility = View.GONE
    }

    override fun create() : AlertDialog {
        val buttonGroupSize = buttonGroup.size
        // With zero buttons the action area is hidden. One or two buttons sit side by side. Three
        // or more stack at full width with a separator between neighbours, so three buttons give
        // five children: button, line, button, line, button.
        when (buttonGroupSize) {
            0 -> {
                actionArea.visibility = View.GONE
            }
            in 1 until 3 -> {
                buttonGroup.forEach { button ->
                    actionArea.addView(button)
                }

            }
            else -> {
                actionArea.orientation = LinearLayout.VERTICAL
                buttonGroup.forEach {
                    it.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f)
                    // Each pass clears the area before re-adding, so the final content holds each
                    // button once.
                    actionArea.removeAllViews()
                    buttonGroup.forEachIndexed { index, button ->
                        actionArea.addView(button)
                        if (index != buttonGroup.lastIndex) {
                            actionArea.addView(createSeparationLine())
                        }
                    }
                }
            }
        }

        // check title text
        if (dialogView.findViewById<TextView>(R.id.textViewTitle).text.toString().isEmpty()) {
            dialogView.findViewById<TextView>(R.id.textViewTitle).visibility = View.GONE
        }
        return super.create()
    }

    private fun createSeparationLine(): View {
        return View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPx(2)
            )
            setBackgroundColor(ContextCompat.getColor(context, R.color.grey_separatorLine))
        }
    }

    enum class ButtonStyle {
        DEFAULT, CANCEL, DISABLE
    }

    /**
     * Runs after the property initialisers above, so the lazy views resolve against the already
     * inflated dialogView.
     */
    init {
        titleTextView.addTextChangedListener(object : TextWatcher {
            // Empty text sets the view to GONE so it takes no space, and setting non-empty text
            // shows it again.
            override fun afterTextChanged(editable: Editable?) {
                titleTextView.visibility =
                    if (editable.toString().isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        messageTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                messageTextView.visibility =
                    if (editable.toString().isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }
}
