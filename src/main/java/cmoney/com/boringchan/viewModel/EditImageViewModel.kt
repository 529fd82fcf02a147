/*
 * Holds the state of an image doodle editor: pen, shape, colour, alpha, size, eraser, colour
 * visibility, review and edit modes, and the redo count, each exposed as read-only LiveData.
 * createNewImage starts an edit: it sets the stock id, which loads that stock's typed URIs from
 * SharedPreferenceManager, then the image type, then pushes the bitmap into a BehaviorSubject.
 * Pen, shape and size are also kept in lastSaved fields so that switching the eraser off restores
 * them. The file name and the share and exit flags are one-shot values cleared when read.
 */
package cmoney.com.boringchan.viewModel

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.view.stock_detail.editImage.ImageType
import cmoney.com.boringchan.view.stock_detail.editImage.TypedUri

import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape

import io.reactivex.subjects.BehaviorSubject

class EditImageViewModel : ViewModel() {

    private var isForExit = false
    private var isForShare = false
    private val sharedPreferenceManager = SharedPreferenceManager.instance

    /**
     *  編輯貼邊用的url
     */

    private val _liveImageUriList = MutableLiveData<List<TypedUri>>()
    val liveImageUriList: LiveData<List<TypedUri>> = _liveImageUriList


    private val _liveEditName = MutableLiveData<String>()
    val liveEditName: LiveData<String> = _liveEditName

    /**
     * 目前編輯中圖片的類型
     */
    private val _liveImageType = MutableLiveData<ImageType>()
    val liveImageType: LiveData<ImageType> = _liveImageType

    /**
     * 要編輯的Bitmap
     *
     */
    private val bitmapBehaviorRelay = BehaviorSubject.create<Bitmap>()


    /**
     * 貼邊之後儲存的圖片
     *
     */
    private val savedUriBehaviorRelay = BehaviorSubject.create<Uri>()


    /**
     * 目前編輯的股票id
     */
    private val _currentStockId = MutableLiveData<String>()
    val currentStockId: LiveData<String> = _currentStockId


    /**
     * 前景畫筆
     */
    private val _livePaintPen = MutableLiveData<DoodlePen>(DoodlePen.BRUSH)
    val livePaintPen: LiveData<DoodlePen> = _livePaintPen
    /**
     * This is the last pen chosen through setPaintPen; it is never ERASER, because setPaintPen
     * rejects it.
     */
    private var lastSavedPen: DoodlePen = DoodlePen.BRUSH

    /**
     * paint shape
     * */

    private val _livePaintShape = MutableLiveData<DoodleShape>(DoodleShape.LINE)
    val livePaintShape: LiveData<DoodleShape> = _livePaintShape
    private var lastSavedShape: DoodleShape = DoodleShape.LINE

    /**
     * 顏色的設定
     */
    private val _livePaintColor = MutableLiveData<Int>()
    val livePaintColor: LiveData<Int> = _livePaintColor

    private val _livePaintAlpha = MutableLiveData<Float>(1F)
    val livePaintAlpha: LiveData<Float> = _livePaintAlpha

    private val _liveIsEraserStatus = MutableLiveData<Boolean>()
    val liveIsEraserStatus: LiveData<Boolean> = _liveIsEraserStatus

    private var lastSavedPenSize: Float = DEFAULT_PEN_SIZE

    private val _liveIsColorOn = MutableLiveData<Boolean>(true)
    val liveIsColorOn: LiveData<Boolean> = _liveIsColorOn

    /**
     * 畫筆粗細
     */
    private val _livePaintSize = MutableLiveData<Float>(DEFAULT_PEN_SIZE)
    val livePaintSize: LiveData<Float> = _livePaintSize

    private var lastSavedColor: Int = 0


    /**
     *
     * 是否剩下可復原項目
     */
    private val _liveRedoItemCount = MutableLiveData<Int>(0)
    val liveRedoItemCount: LiveData<Int> = _liveRedoItemCount


    private val _liveIsReviewOn = MutableLiveData<Boolean>(false)
    val liveIsReviewOn: LiveData<Boolean> = _liveIsReviewOn

    private val _isEditMode = MutableLiveData<Boolean>(false)
    val isEditMode: LiveData<Boolean> = _isEditMode

    /**
     * 設定是否為編輯模式
     * */
    fun setEditMode(isEditMode: Boolean) {
        _isEditMode.value = isEditMode
    }

    fun setRedoCount(count: Int) {
        _liveRedoItemCount.value = count
    }

    /**
     * Returns the subject itself, so callers can both subscribe and emit, and each new subscriber
     * first receives the latest bitmap.
     */
    fun getBitmapBehaviorRelay() = bitmapBehaviorRelay

    fun getSavedUriBehaviorRelay() = savedUriBehaviorRelay


    private fun setCurrentImageType(imageType: ImageType?) {
        _liveImageType.value = imageType
    }

    private fun setCurrentStockId(stockId: String) {
        _currentStockId.value = stockId
        fetchEditImageUris(stockId)
    }

    fun createNewImage(stockId: String, stockName: String, imageType: ImageType?, bitmap: Bitmap) {
        // The stock id is set first so its saved URIs are loaded before the bitmap reaches
        // subscribers.
        setCurrentStockId(stockId)
        setCurrentImageType(imageType)
        bitmapBehaviorRelay.onNext(bitmap)
    }


    /**
     * 設定畫筆顏色
     */
    fun setPaintColor(colorInt: Int?) {
        //alpha 是0-1
        _livePaintColor.value = getColorWithAlpha(_livePaintAlpha.value, colorInt)
        // A null colour sets livePaintColor to null, but the elvis return leaves lastSavedColor
        // unchanged; a non-null colour has its own alpha replaced by the current alpha.
        lastSavedColor = getColorWithAlpha(_livePaintAlpha.value, colorInt) ?: return
    }

    fun setPaintColorAlpha(alpha: Float) {

        // Alpha changes are ignored while the eraser is active, so both alpha and colour stay as
        // they are.
        if(_livePaintPen.value == DoodlePen.ERASER){
            return
        }

        //如果沒有顏色不應該可以改alpha
        val color = _livePaintColor.value ?: return

        _livePaintAlpha.value = alpha

        // The current colour keeps its RGB part and gets the new alpha in place of its old alpha
        // byte.
        _livePaintColor.value = getColorWithAlpha(alpha, color)
    }


    fun setPaintShape(shape: DoodleShape) {
        _livePaintShape.value = shape
        lastSavedShape = shape
    }

    /**
     * 設定Paint 筆刷
     */
    fun setPaintPen(pen: DoodlePen) {
        if (pen == DoodlePen.ERASER) {
            // The eraser has its own switch because it also forces shape and size and must not
            // overwrite lastSavedPen.
            throw IllegalArgumentException("Unable to set Eraser please use setPaintEraser instead")
        }
        _livePaintPen.value = pen
        lastSavedPen = pen
    }


    /**
     * 是否為橡皮擦
     */

    fun setPaintEraser(isEraserActive: Boolean) {

        if (isEraserActive) {
            // These eraser values go only to the LiveData, not to the lastSaved fields, so the
            // drawing settings survive an eraser session.
            _livePaintPen.value = DoodlePen.ERASER
            _livePaintShape.value = DoodleShape.HAND_WRITE
            _livePaintSize.value = DEFAULT_ERASER_SIZE
            Log.d(TAG, "set _livePaintPenEraser true")
            _liveIsEraserStatus.value = true
        } else {
            // Restores the last values set through setPaintPen, setPaintShape and setPaintSize; if
            // no size was ever set, lastSavedPenSize is DEFAULT_PEN_SIZE.
            _livePaintPen.value = lastSavedPen
            _livePaintShape.value = lastSavedShape
            _livePaintSize.value = lastSavedPenSize
            Log.d(TAG, "set _livePaintPenEraser false")
            _liveIsEraserStatus.value = false
        }
    }

    /**
     * 切換成Review mode
     */

    fun setReviewOn(isReviewOn: Boolean) {
        _liveIsReviewOn.value = isReviewOn
    }


    /***
     * 設設定畫筆粗細
     */

    fun setPaintSize(size: Float) {
        _livePaintSize.value = size
        lastSavedPenSize = size
    }

    fun setColorVisible(isVisible: Boolean) {
        _liveIsColorOn.value = isVisible
    }


    private fun getColorWithAlpha(alpha: Float?, baseColor: Int?): Int? {
        // Alpha from 0 to 1 is scaled to 0–255, clamped and shifted into the top byte over the
        // colour's RGB. For example, alpha 0.5 gives 127 (0x7F), and red 0xFFFF0000 becomes
        // 0x7FFF0000. A null alpha means fully opaque.
        return if (baseColor != null) {
            val newAlpha = alpha ?: 1F
            val a = Math.min(255, Math.max(0, (newAlpha * 255).toInt())) shl 24
            val rgb = 0x00ffffff and baseColor // ex: 0xffff0000 // red
            // Addition acts like a bitwise or here because the alpha and RGB bits never overlap;
            // alpha above 0x7F gives a negative Int, which is still the right ARGB pattern.
            a + rgb // ex: 0xff00ff00 // green
        } else {
            null
        }

    }

    /**
     * 取得上傳時候用的資訊
     */
    fun fetchEditImageUris(newStockId: String? = null) {
        // An explicit stock id takes precedence over the current one, and with neither set the
        // call does nothing.
        val stockId = newStockId ?: _currentStockId.value ?: return

        val result = sharedPreferenceManager.getTypedUriByStockId(stockId = stockId)
        // Both branches produce a new list, so observers do not receive the list object returned
        // by SharedPreferenceManager.
        _liveImageUriList.value = if (result.isEmpty()) {
            listOf()
        } else {
            result.map { it }.toList()
        }
    }

    fun setFileName(fileName: String) {
        // An empty name only logs, so a name cleared by getFileName stays null.
        if (fileName == "") {
            Log.d(TAG, "setFileName string null")
        } else {
            _liveEditName.value = fileName
        }
    }

    /**
     * Returns the pending name and clears it, so a second call returns null until setFileName runs
     * again.
     */
    fun getFileName(): String? {
        val returnName = liveEditName.value
        _liveEditName.value = null
        return returnName
    }

    fun setShareStatusTrue() {
        isForShare = true
    }

    fun getShareStatus(): Boolean {
        // Returns true only once after setShareStatusTrue and then resets, and getExitStatus does
        // the same for the exit flag.
        val result = this.isForShare
        return if (result) {
            this.isForShare = false
            result
        } else {
            result
        }
    }

    fun setExitStatusTrue() {
        isForExit = true
    }

    fun getExitStatus(): Boolean {
        val result = this.isForExit
        return if (result) {
            this.isForExit = false
            result
        } else {
            result
        }
    }

    companion object {
        private const val DEFAULT_PEN_SIZE = 8F
        private const val DEFAULT_ERASER_SIZE = 50F
        private const val TAG = "ImageEditorViewModel"
    }
}
