/*
 * Fragment helpers for building ViewModels, opening URLs, navigating and showing dialogs.
 * startWithoutTabs climbs the parent chain to the top fragment. That fragment either passes the
 * target to MainFragment's rootNavigateSubject or starts it on its own stack.
 */
package cmoney.com.boringchan.extension

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import cmoney.com.boringchan.view.MainFragment

import me.yokeyword.fragmentation.SupportFragment

fun <T : ViewModel> Fragment.getFViewModel(modelClass: Class<T>, factory: ViewModelProvider.Factory? = null): T =
    factory?.let {
        ViewModelProviders.of(this, it).get(modelClass) ?: ViewModelProviders.of(this).get(modelClass)
    } ?: ViewModelProviders.of(this).get(modelClass)

inline fun <reified T : ViewModel> Fragment.getFViewModel(noinline f: () -> T): T = ViewModelProviders.of(this, viewModelFactory(f)).get(T::class.java)

fun Fragment.openUrlInBrowser(url: String) {
    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // startActivity throws ActivityNotFoundException when no installed app handles the URI.
    startActivity(i)
}

/**
 * Recursion ends at a fragment with no parent; the cast requires every ancestor to be a
 * SupportFragment.
 */
fun SupportFragment.startWithoutTabs(fragment: SupportFragment) {
    parentFragment?.let {
        (parentFragment as SupportFragment).startWithoutTabs(fragment)
    } ?: run {
        if (this is MainFragment) {
            // Only publishes the fragment, so navigation happens in whatever subscribes to
            // rootNavigateSubject.
            rootNavigateSubject.onNext(fragment)
        } else {
            this.start(fragment)
        }
    }
}

fun Fragment.showDialog(fragment: DialogFragment) {
    // Does nothing while the fragment is not attached to an activity.
    activity?.let {
        val ft = it.supportFragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // Adds the dialog as an ordinary fragment over the activity's content view with a fade,
        // rather than through DialogFragment.show.
        ft.add(android.R.id.content, fragment).commit()
    }
}
