package com.privovio.cunstomgroup.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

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
