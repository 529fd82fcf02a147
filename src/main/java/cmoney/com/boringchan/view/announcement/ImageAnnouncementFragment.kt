/*
 * Shows a full-screen dialog with one announcement image and two buttons, and hands the user's
 * choice back through optional callbacks. The newInstance factory copies the button labels and
 * both callbacks into the new instance's fields. onCreate then sets the dialog style, and
 * onCreateView makes the window transparent and inflates the layout. onActivityCreated loads the
 * image from ImageAnnouncementHelper.imgUrl and wires the click handlers. Tapping the image has
 * the same effect as the confirm button, and every tap also closes the dialog.
 */
package cmoney.com.boringchan.view.announcement

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utility.ImageAnnouncementHelper

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.fragment_image_announcement.view.*

class ImageAnnouncementFragment : DialogFragment() {

    // Run by both the confirm button and an image tap; when null, those taps only close the
    // dialog.
    private var confirmCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null
    // Label for btn_cancel, while rightButtonName labels btn_confirm.
    private var leftButtonName: String = ""
    private var rightButtonName: String = ""

    companion object {
        @JvmStatic
        fun newInstance(
            leftButtonName: String,
            rightButtonName: String,
            confirmCallback: (() -> Unit)?,
            dismissCallback: (() -> Unit)?
        ): ImageAnnouncementFragment {
            // The factory's dismissCallback parameter is stored as cancelCallback.
            return ImageAnnouncementFragment().apply {
                this.confirmCallback = confirmCallback
                this.cancelCallback = dismissCallback
                this.leftButtonName = leftButtonName
                this.rightButtonName = rightButtonName
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, which is why it
        // runs here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout visible around the
        // image.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_image_announcement, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // imgUrl is read at this point, so it must be set before the fragment reaches this stage.
        Glide.with(requireContext())
            .load(ImageAnnouncementHelper.imgUrl)
            .into(requireView().iv_announcement)

        requireView().btn_confirm.text = rightButtonName
        requireView().btn_cancel.text = leftButtonName

        // Each handler runs its callback first and then dismisses; dismissAllowingStateLoss still
        // closes the dialog after the host's state has been saved.
        requireView().btn_cancel.setOnClickListener {
            cancelCallback?.invoke()
            dismissAllowingStateLoss()
        }

        requireView().btn_confirm.setOnClickListener {
            confirmCallback?.invoke()
            dismissAllowingStateLoss()
        }

        requireView().iv_announcement.setOnClickListener {
            confirmCallback?.invoke()
            dismissAllowingStateLoss()
        }
    }
}
