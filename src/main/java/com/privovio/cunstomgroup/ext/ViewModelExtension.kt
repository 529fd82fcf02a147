package com.privovio.cunstomgroup.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition

/**
 * Without creator the default factory is used, which needs a no-argument constructor; the instance
 * is scoped to this fragment.
 */
inline fun <reified T : ViewModel> Fragment.getViewModel(noinline creator:(()->T)? =null):T{
   if(creator==null)
       return ViewModelProvider(this).get(T::class.java)
    else
        return ViewModelProvider(this,BaseViewModelFactory(creator)).get(T::class.java)
}
/**
 * Activity-scoped variant; creator only runs when no instance of T is already stored for this
 * activity.
 */
inline fun <reified T : ViewModel> FragmentActivity.getViewModel(noinline creator:(()->T)? =null):T{
    if(creator==null)
        return ViewModelProvider(this).get(T::class.java)
    else
        return ViewModelProvider(this,BaseViewModelFactory(creator)).get(T::class.java)
}

/**
 * Koin's view model kept by the owner that [from] gives (the activity, or a parent fragment), so
 * the fragments under that owner share one instance.
 */
inline fun <reified T : ViewModel> Fragment.sharedViewModel(
    noinline from: () -> ViewModelStoreOwner,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { from().getViewModel<T>(parameters = parameters) }
