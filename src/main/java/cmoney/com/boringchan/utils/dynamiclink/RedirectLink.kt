/*
 * Keeps one shared BehaviorSubject of Uri, so the latest link pushed in is replayed to each new
 * subscriber.
 */
package cmoney.com.boringchan.utils.dynamiclink

import android.net.Uri

import io.reactivex.subjects.BehaviorSubject

class RedirectLink private constructor() {

    companion object {

        private var instance: RedirectLink? = null

        fun getInstance(): RedirectLink {
            if (instance == null) instance = RedirectLink()
            return instance!!
        }
    }

    val toDynamicLinkSubject: BehaviorSubject<Uri> = BehaviorSubject.create<Uri>()
}
