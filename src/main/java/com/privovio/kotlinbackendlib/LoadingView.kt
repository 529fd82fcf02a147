/*
 * Overlays an inflated loading layout on a given ViewGroup and blocks touches while it is shown.
 */
package com.privovio.kotlinbackendlib

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class LoadingView(context: Context,viewGroup: ViewGroup){

    val mViewGroup: ViewGroup
    val mLoadingView: View

    init {
        mViewGroup = viewGroup
        // Passing attachToRoot false gives the view layout params from viewGroup without adding it
        // yet; show adds it.
        mLoadingView = LayoutInflater.from(context).inflate(R.layout.layout_loading,viewGroup,false)
    }

    fun show() {
        // already shown
        if(mLoadingView.parent == mViewGroup){
            return
        }

        mViewGroup.addView(mLoadingView)
        // Consuming every touch keeps taps from reaching views beneath the overlay.
        mLoadingView.setOnTouchListener { _, _ -> true }
        mLoadingView.bringToFront()
    }

    fun close(){
        mViewGroup.removeView(mLoadingView)
    }

}
