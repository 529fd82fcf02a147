/*
 * Tracks which of three tutorial pages are still unread and publishes whether none remain. Each
 * setListRead call removes the index if present and then sets isReadAll, so a repeated or
 * out-of-range index leaves the set unchanged.
 */
package cmoney.com.boringchan.view.other

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TutorialViewModel : ViewModel() {
    private val unreadSet by lazy { mutableSetOf(0, 1, 2) }

    private val _isReadAll = MutableLiveData<Boolean>()

    val isReadAll: LiveData<Boolean>
        get() = _isReadAll

    fun setListRead(index: Int) {
        if (unreadSet.contains(index)) {
            unreadSet.remove(index)
        }
        _isReadAll.value = unreadSet.isEmpty()
    }

}
