// Stand-in for the cn.hzw.doodle drawing library (not served): what a DoodleView tells its owner.
package cn.hzw.doodle

import android.graphics.Bitmap
import cn.hzw.doodle.core.IDoodle

interface IDoodleListener {
    /** [doodle] saved: [doodleBitmap] is the picture with every item drawn on it; run [callback] when done with it. */
    fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?)

    /** [doodle] has been laid out and takes input. */
    fun onReady(doodle: IDoodle?)
}
