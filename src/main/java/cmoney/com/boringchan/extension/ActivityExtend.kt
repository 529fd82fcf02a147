/*
 * Builds ViewModels from a caller-supplied lambda. viewModelFactory wraps the lambda in a Factory
 * whose create ignores the requested class. getFViewModel uses that factory to scope the ViewModel
 * to the activity.
 */
package cmoney.com.boringchan.extension

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import me.yokeyword.fragmentation.SupportActivity

fun <VM : ViewModel> viewModelFactory(f: () -> VM) = object : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(aClass: Class<T>): T = f() as T
}

/**
 * The lambda runs only when the activity's store has no T yet, so later calls return the same
 * instance.
 */
inline fun <reified T: ViewModel> SupportActivity.getFViewModel(noinline f: () -> T): T = ViewModelProviders.of(this,viewModelFactory(f)).get(T::class.java)
