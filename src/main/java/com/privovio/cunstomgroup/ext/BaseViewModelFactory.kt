/*
 * ViewModel factory that ignores the requested class and returns whatever the creator lambda
 * builds.
 */
package com.privovio.cunstomgroup.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BaseViewModelFactory<T>(val creator:()-> T) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        return creator() as VM
    }
}
