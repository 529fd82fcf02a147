/*
 * Fetches the current user's live rooms when created and on each loadData call, exposing a loading
 * flag and the room list as streams for observers.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.Living
import android.liqi.com.library.cmoney.client.service.MediaService
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class LiveTabViewModel: BaseViewModel() {

    val relayIsLoading = BehaviorRelay.createDefault(false)
    /**
     * Has no initial value, so subscribers see nothing until the first successful load; after that
     * each new subscriber gets the latest list.
     */
    val subjectRooms: BehaviorSubject<ArrayList<Living.Room>> = BehaviorSubject.create()

    init {
        loadData()
    }

    fun loadData(){
        // Without a guid it returns before the loading flag is set, so the flag stays false.
        val guid = UserService.instance.guid ?: return

        relayIsLoading.accept(true)
        MediaService.instance.getLivIngRooms(guid).subscribe { result ->
            result.success { rooms ->
                // newest rooms first
                if (rooms.size > 1) rooms.sortByDescending { it.createTime }
                subjectRooms.onNext(rooms)
            }

            // Runs on failure too, so the flag is cleared after every response.
            relayIsLoading.accept(false)
        }.addTo(disposable)
    }
}
