/*
 * Previews one image whose Uri arrives in the launching intent, shows its file name as the title,
 * and offers share and delete. createIntent packs the Uri and the name into the extras, and
 * onCreate reads them back. onCreate then wires the back, share and delete buttons and loads the
 * image with Glide last. Delete asks for confirmation in a dialog. On confirm it removes the file
 * through UriManager and finishes with RESULT_OK, carrying the Uri under BUNDLE_IMAGE_URI.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.UriManager
import com.bumptech.glide.Glide

class ReviewImageActivity : AppCompatActivity() {

    companion object {
        /**
         * Public, unlike the name key, because the result intent also carries the Uri under this
         * key.
         */
        const val BUNDLE_IMAGE_URI = "BUNDLE_IMAGE_URI"
        private const val BUNDLE_IMAGE_NAME = "BUNDLE_IMAGE_NAME"

        /**
         * Only uri and fileName are stored; the ImageInfo date is not passed on.
         */
        fun createIntent(context: Context, imageInfo: ImageInfo): Intent {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_IMAGE_URI, imageInfo.uri)
            bundle.putString(BUNDLE_IMAGE_NAME, imageInfo.fileName)

            val intent = Intent(context, ReviewImageActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_review_layout)

        val bundle = intent.extras
        // Both values are null if the activity is started without these extras; a null Uri is
        // passed on unchanged to the share intent, the delete call and Glide.
        val uri: Uri? = bundle?.getParcelable(BUNDLE_IMAGE_URI)
        val name: String? = bundle?.getString(BUNDLE_IMAGE_NAME)

        // Falls back to a fixed default title when no name was supplied.
        findViewById<TextView>(R.id.review_image_name_textView).text = name ?: "圖片預覽"

        findViewById<ImageView>(R.id.review_back_button_imageView).let {
            it.setOnClickListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.review_share_textView).let {
            it.setOnClickListener {
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.REVIEW_SHARE)

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // The MIME type is always PNG, whatever the file actually is; the chooser asks the
                // user for a target app on each share.
                shareIntent.type = "image/png"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_photo_to)))
            }
        }

        findViewById<TextView>(R.id.review_delete_textView).let {
            it.setOnClickListener {
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.REVIEW_DELETE)

                // A new dialog is built on every tap, reusing the back-pressed dialog layout with
                // its texts replaced.
                val dialog = Dialog(this, R.style.on_save_dialog_style)
                val view: View =
                    LayoutInflater.from(this).inflate(R.layout.dialog_on_back_pressed_dialog, null)
                dialog.setContentView(view)
                dialog.findViewById<TextView>(R.id.on_back_pressed_sub_title_textView).text = "是否刪除線圖？\n$name"
                dialog.findViewById<TextView>(R.id.on_back_pressed_confirm_textView).text = "確定"
                dialog.findViewById<TextView>(R.id.on_back_pressed_cancel_textView).text = "取消"

                // view is the dialog's content, so these are the same TextViews whose texts were
                // set through dialog.findViewById above.
                view.findViewById<TextView>(R.id.on_back_pressed_confirm_textView).setOnClickListener {
                    UriManager.deleteFileByUri(uri, this)
                    dialog.dismiss()

                    // Reuses the activity's own launching intent as the result, so it still holds
                    // the original extras, including the name.
                    intent.putExtra(BUNDLE_IMAGE_URI, uri)
                    setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                view.findViewById<TextView>(R.id.on_back_pressed_cancel_textView).setOnClickListener { dialog.dismiss() }

                // A back press dismisses the dialog without deleting, the same as the cancel
                // button.
                dialog.setCancelable(true)
                dialog.show()
            }
        }

        // Glide.with(this) ties the load to this activity's lifecycle.
        initImageView(uri)
    }

    private fun initImageView(uri: Uri?) {
        Glide
            .with(this)
            .load(uri)
            .into(findViewById<ImageView>(R.id.review_image_activity_imageView))
    }
}
