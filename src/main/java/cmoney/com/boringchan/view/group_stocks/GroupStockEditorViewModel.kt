/*
 * Declares an empty view model that holds no state or behaviour.
 */
package cmoney.com.boringchan.view.group_stocks

import androidx.lifecycle.ViewModel

class GroupStockEditorViewModel : ViewModel() {

}
