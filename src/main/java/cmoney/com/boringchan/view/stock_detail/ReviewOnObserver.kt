/*
 * Syncs one check box to the observed review flag, treating null as false.
 */
package cmoney.com.boringchan.view.stock_detail

import android.view.View
import android.widget.CheckBox

import androidx.lifecycle.Observer

import cmoney.com.boringchan.R

/**
 * Keeps the review-image check box in step with the review window, e.g. unchecks it when the
 * window is closed from its own close button.
 */
class ReviewOnObserver(private val view: View) : Observer<Boolean> {

    override fun onChanged(isReviewOn: Boolean?) {
        val checkBox = view.findViewById<CheckBox>(R.id.review_edit_image_checkBox)
        // e.g. null with the box checked unchecks it; true with the box already checked leaves it
        // untouched.
        if (checkBox.isChecked != (isReviewOn == true)) {
            checkBox.isChecked = isReviewOn == true
        }
    }
}
