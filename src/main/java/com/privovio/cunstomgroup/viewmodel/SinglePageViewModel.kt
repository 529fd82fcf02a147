package com.privovio.cunstomgroup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The view model for Single Page dialog view.
 *
 * 1. change action -> Loading, then Single Page Dialog View update view.
 * 2. update data -> just update view.
 */
class SinglePageViewModel(private val initValue: () -> String) :
    ViewModel() {

    /**
     * initValue is called once, on first access, to supply the starting action.
     */
    private val mutableNowAction: MutableLiveData<String> by lazy {
        MutableLiveData<String>().apply {
            value = initValue.invoke()
        }
    }
    val nowAction: LiveData<String> = mutableNowAction

    private val mutableIsNeedUpdateView: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>().apply {
            value = false
        }
    }
    val isNeedUpdateView: LiveData<Boolean> = mutableIsNeedUpdateView

    private val mutableIsLoading: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>().apply {
            value = false
        }
    }
    val isLoading: LiveData<Boolean> = mutableIsLoading

    /**
     * Change action
     * Call by view.
     */
    fun changeAction(action: String) {
        // Ignoring a repeat of the current action keeps observers from reloading for the same
        // selection.
        if (nowAction.value == action) {
            return
        }
        mutableNowAction.value = action
    }

    /**
     * Update view
     * Just update view if need.
     */
    fun updateView(isNeedUpdate: Boolean = true) {
        // Defaults to true; pass false to reset the flag after the view has refreshed.
        mutableIsNeedUpdateView.value = isNeedUpdate
    }

    /**
     * Start loading
     */
    fun startLoading() {
        // Uses setValue, so startLoading and endLoading must be called on the main thread.
        mutableIsLoading.value = true
    }

    /**
     * End loading
     */
    fun endLoading() {
        mutableIsLoading.value = false
    }
}
