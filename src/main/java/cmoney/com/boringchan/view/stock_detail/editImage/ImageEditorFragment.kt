/*
 * A fragment that lets the user draw lines, rectangles, freehand strokes and text over a bitmap,
 * then save the result to the device's image MediaStore and optionally share it. Toolbar taps
 * write each drawing choice (color, size, alpha, pen, shape, eraser, edit mode) into the
 * activity-shared EditImageViewModel, and the observers in setObserve push those values back into
 * the DoodleView and the toolbar visibility. Saving runs from a dialog through a storage
 * permission request to doodleView.save(), whose onSaved callback calls storeImage to write the
 * PNG, record its URI per stock id and publish it. onCreateView builds the DoodleView before
 * onActivityCreated registers observers, which matters because every observer dereferences the
 * lateinit doodleView.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.viewModel.EditImageViewModel

import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleText
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleItemListener
import cn.hzw.doodle.core.IDoodleSelectableItem
import cn.hzw.doodle.dialog.DialogController

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback

class ImageEditorFragment : BaseFragment() {

    /**
     * Created in setView; observers, toolbar listeners and the save callback all use it, so
     * nothing may touch it before onCreateView has run.
     */
    private lateinit var doodleView : DoodleView
    /**
     * Comes from the view model's bitmap relay, or from the R.drawable.picture resource when the
     * relay holds no value.
     */
    private lateinit var originalBitmap: Bitmap
    /**
     * Holds the currently selected item and the isStatusSaved flag. Drawing-mode changes clear the
     * selection, and the quit and share buttons use the flag to decide whether the save dialog is
     * needed first.
     */
    lateinit var doodleTouchGestureListener: CustomDoodleOnTouchGestureListener

    /**
     * One timestamp shared by undo and redo, so a tap on either blocks both. Example: undo at 1000
     * ms and redo at 1300 ms gives 300 < 487, so the redo is ignored.
     */
    private var lastTimeClick = 0L

    /**
     * sharedViewModel scopes the view model to the host activity, so its state outlives this
     * fragment and is shared with other fragments of that activity.
     */
    private val viewModelEdit by sharedViewModel<EditImageViewModel>()

    private val sharedPreference = SharedPreferenceManager.instance

    private val disposable = CompositeDisposable()

    companion object {
        fun newInstance(): ImageEditorFragment {
            return ImageEditorFragment()
        }

        // Stroke widths passed to setSize. The middle value is both the initial size in onReady
        // and the size of the default checked button.
        private const val PEN_SIZE_THICK = 15f
        private const val PEN_SIZE_MIDDLE = 8f
        private const val PEN_SIZE_THIN = 3f
    }

    /**
     * The root view is captured only to supply the Context that storeImage needs once the doodle
     * has been rendered.
     */
    private fun mDoodleListener(mView: View) = object : IDoodleListener {

        override fun onReady(doodle: IDoodle?) {
            doodle?.setSize(PEN_SIZE_MIDDLE)
        }

        // Builds MediaStore metadata for a PNG named after the user-typed file name, or after a
        // yyyy-MM-dd-HH:mm:ss timestamp when none was typed. When doodleBitmap is null, nothing is
        // stored and the callback is not run.
        override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) {
            if (doodleBitmap != null) {

                try {
                    val values = ContentValues()
                    val sdf = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.TAIWAN)
                    val date = Date(System.currentTimeMillis())
                    val fileName = viewModelEdit.getFileName() ?: sdf.format(date)

                    values.put(MediaStore.MediaColumns.DISPLAY_NAME,fileName)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")

                    // On Android Q and later the file is placed by relative path under DCIM. Older
                    // versions instead get an absolute DATA path built from external storage, DCIM
                    // and the file name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                    } else {
                        values.put(
                            MediaStore.MediaColumns.DATA,
                            Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_DCIM + "/" + fileName
                        )
                    }

                    // The share and exit flags are read from the view model, where the share
                    // button and initSaveDialog(isSaveForExit = true) set them before the save
                    // started.
                    storeImage(mView.context, doodleBitmap, values, viewModelEdit.getShareStatus(), viewModelEdit.getExitStatus())

                } catch (e: Exception) {
                    Log.d(TAG, e.message)
                    // Every exception from storeImage lands here, including the
                    // NullPointerExceptions it throws for a missing URI, stream or stock id.
                    Toast.makeText(context, "存檔失敗 請再試一次", Toast.LENGTH_SHORT).show()
                } finally {
                    // Runs whether storing succeeded or failed, so the URI list is refreshed and
                    // the doodle callback always completes.
                    viewModelEdit.fetchEditImageUris()
                    callback?.run()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image_editor_with_doodle, container, false)
        setView(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are registered here rather than in onCreateView so that setView has already
        // initialised doodleView.
        setObserve()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
    }

    private fun setView(view: View) {
        // Falls back to a bundled drawable so the editor still opens when the view model holds no
        // bitmap.
        originalBitmap = viewModelEdit.getBitmapBehaviorRelay().getValue() ?: BitmapFactory.decodeResource(resources, R.drawable.picture)
        doodleView = DoodleView(requireContext(), originalBitmap, false, mDoodleListener(view))

        // Attached to an item when it is selected and detached when it is deselected. It only
        // logs, and the null check returns without doing anything further.
        val itemListener = object : IDoodleItemListener{
            override fun onPropertyChanged(property: Int) {
                Log.d(TAG,"onPropertyChanged")
                if(doodleTouchGestureListener.selectedItem == null){
                    return
                }
            }
        }

        val listener = object : DoodleOnTouchGestureListener.ISelectionListener {
            // A tap that creates an item while the TEXT pen is active opens the text dialog
            // anchored at the tap point.
            override fun onCreateSelectableItem(doodle: IDoodle?, x: Float, y: Float) {
                if(doodle?.pen == DoodlePen.TEXT){
                    setDoodleText(null, x, y)
                }
            }

            override fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, select: Boolean) {
                // Recolors the selected item each time a non-null paint color is chosen while the
                // item stays selected.
                val itemObserver = Observer<Int> {
                    if(it != null) {
                        doodleTouchGestureListener.selectedItem?.color = DoodleColor(it)
                    }
                }

                if(select) {
                    Log.d(TAG, "onSelectedItem True")
                    //選中，切換模式
                    doodleView.setEditMode(true)
                    // The color is cleared before observing because LiveData delivers its current
                    // value on observe. The null is ignored by both color observers, so selecting
                    // an item does not repaint it with the previous color.
                    viewModelEdit.setPaintColor(null)
                    viewModelEdit.livePaintColor.observe(viewLifecycleOwner, itemObserver)
                    selectableItem?.addItemListener(itemListener)
                    // Shows the edit-mode toolbar, whose click handler deletes the selected item.
                    requireView().findViewById<ConstraintLayout>(R.id.paint_toolbar_edit_mode_layout).visibility = View.VISIBLE
                } else {
                    Log.d(TAG, "onSelectedItem False")
                    //反選
                    viewModelEdit.livePaintColor.removeObserver(itemObserver)
                    doodleTouchGestureListener.selectedItem = null
                    selectableItem?.removeItemListener(itemListener)
                    requireView().findViewById<ConstraintLayout>(R.id.paint_toolbar_edit_mode_layout).visibility = View.GONE

                }
            }
        }

        doodleTouchGestureListener = CustomDoodleOnTouchGestureListener(doodleView, listener)
        // The custom gesture listener wraps the selection listener above and becomes the
        // DoodleView's default touch handler.
        doodleView.defaultTouchDetector = DoodleTouchDetector(requireContext(), doodleTouchGestureListener)

        view.findViewById<FrameLayout>(R.id.main_bitmap_frameLayout)
            .addView(doodleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        setDoodleViewOperation(view)
    }

    /**
     * Only writes to the view model; observeEraser then updates the icon and the color toolbar.
     */
    private fun setEraser(status: Boolean) {
        viewModelEdit.setPaintEraser(status)
    }

    /**
     * Eraser on marks the eraser icon activated and hides the color toolbar; off reverses both.
     * The icon's activated state is what the eraser button toggles.
     */
    private fun observeEraser(){
        viewModelEdit.liveIsEraserStatus.observe(viewLifecycleOwner, object : Observer<Boolean>{
            override fun onChanged(status: Boolean) {
                Log.d(TAG, "view Eraser status $status")
                if (status) {
                    requireView().findViewById<ImageView>(R.id.pen_is_eraser_imageView).isActivated = true
                    viewModelEdit.setColorVisible(false)
                } else {
                    requireView().findViewById<ImageView>(R.id.pen_is_eraser_imageView).isActivated = false
                    viewModelEdit.setColorVisible(true)
                }
            }
        })
    }

    private fun setDoodleViewOperation(v: View) {

        // Each color choice first turns the eraser off and then sets the paint color. The button
        // ids map to color resources exactly as written here.
        v.findViewById<RadioGroup>(R.id.color_radioGroup).setOnCheckedChangeListener { _, checkestId ->
            when(checkestId) {
                R.id.color_white_radioButton -> {
                    setEraser(false)
                    viewModelEdit.setPaintColor(ResourcesCompat.getColor(resources, R.color.draw_paint_boring_white, null))
                }
                R.id.color_blue_radioButton -> {
                    setEraser(false)
                    viewModelEdit.setPaintColor(ResourcesCompat.getColor(resources, R.color.draw_paint_boring_purple, null))
                }
                R.id.color_purple_radioButton -> {
                    setEraser(false)
                    viewModelEdit.setPaintColor(ResourcesCompat.getColor(resources, R.color.draw_paint_boring_pink, null))
                }
                R.id.color_orange_radioButton -> {
                    setEraser(false)
                    viewModelEdit.setPaintColor(ResourcesCompat.getColor(resources, R.color.draw_paint_boring_blue, null))
                }
                R.id.color_red_radioButton -> {
                    setEraser(false)
                    viewModelEdit.setPaintColor(ResourcesCompat.getColor(resources, R.color.draw_paint_boring_green, null))
                }
                R.id.color_pink_radioButton -> {
                    setEraser(false)
                    viewModelEdit.setPaintColor(ResourcesCompat.getColor(resources, R.color.draw_paint_boring_orange, null))
                }
            }
        }
        // Checking after the listener is attached sends a default selection through the same
        // view-model setters as a tap.
        v.findViewById<RadioGroup>(R.id.color_radioGroup).check(R.id.color_white_radioButton)

        v.findViewById<RadioGroup>(R.id.paint_size_radioGroup).setOnCheckedChangeListener { _, checkestId ->
            when(checkestId) {
                R.id.pen_size_thin_radioButton -> {
                    viewModelEdit.setPaintSize(PEN_SIZE_THIN)
                }
                R.id.pen_size_middle_radioButton -> {
                    viewModelEdit.setPaintSize(PEN_SIZE_MIDDLE)
                }
                R.id.pen_size_thick_radioButton -> {
                    viewModelEdit.setPaintSize(PEN_SIZE_THICK)
                }
            }
        }
        v.findViewById<RadioGroup>(R.id.paint_size_radioGroup).check(R.id.pen_size_middle_radioButton)

        v.findViewById<RadioGroup>(R.id.paint_transparent_radioGroup).setOnCheckedChangeListener { _, checkestId ->
            when(checkestId) {
                R.id.pen_is_transparent_radioButton -> {
                    // 0.4 makes the stroke translucent; 1.0 makes it fully opaque.
                    viewModelEdit.setPaintColorAlpha(0.4f)
                }
                R.id.pen_not_transparent_radioButton -> {
                    viewModelEdit.setPaintColorAlpha(1.0f)
                }
            }
        }
        v.findViewById<RadioGroup>(R.id.paint_transparent_radioGroup).check(R.id.pen_not_transparent_radioButton)

        // Every drawing mode logs the tap, turns the eraser off, clears the selection, sets pen
        // and shape, and leaves edit mode. Text mode sets only the pen, so the previous shape
        // stays in the view model.
        v.findViewById<RadioGroup>(R.id.draw_status_radioGrorp).setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.paint_status_straight_line_radioButton){
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SELECT_LINE)
                setEraser(false)
                doodleTouchGestureListener.selectedItem = null

                viewModelEdit.setPaintPen(DoodlePen.BRUSH)
                viewModelEdit.setPaintShape(DoodleShape.LINE)
                viewModelEdit.setEditMode(false)
            }
            if(checkedId == R.id.paint_status_rect_radioButton){
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SELECT_RECT)
                setEraser(false)
                doodleTouchGestureListener.selectedItem = null

                viewModelEdit.setPaintPen(DoodlePen.BRUSH)
                viewModelEdit.setPaintShape(DoodleShape.HOLLOW_RECT)
                viewModelEdit.setEditMode(false)
            }
            if(checkedId == R.id.paint_status_hand_draw_radioButton){
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SELECT_HAND_DRAW)
                setEraser(false)
                doodleTouchGestureListener.selectedItem = null

                viewModelEdit.setPaintPen(DoodlePen.BRUSH)
                viewModelEdit.setPaintShape(DoodleShape.HAND_WRITE)
                viewModelEdit.setEditMode(false)
            }
            if(checkedId == R.id.paint_status_text_radioButton){
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SELECT_TEXT)
                setEraser(false)
                doodleTouchGestureListener.selectedItem = null
                viewModelEdit.setPaintPen(DoodlePen.TEXT)
                viewModelEdit.setEditMode(false)
            }
            // Move mode enters edit mode and selects the last editable selectable item in
            // doodleView.allItem. When there is none, the selection is left unchanged.
            if(checkedId == R.id.paint_status_movable_radioButton){
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SELECT_MOVE)
                setEraser(false)
                viewModelEdit.setEditMode(true)
                val selectedItem = doodleView.allItem.findLast{ doodleItem ->
                    if(doodleItem is IDoodleSelectableItem && doodleItem.isDoodleEditable){
                        return@findLast true
                    } else {
                        return@findLast false
                    }
                }
                selectedItem?.let {
                    doodleTouchGestureListener.selectedItem = (it as IDoodleSelectableItem)
                }
            }
        }
        v.findViewById<RadioGroup>(R.id.draw_status_radioGrorp).check(R.id.paint_status_straight_line_radioButton)

        v.findViewById<TextView>(R.id.save_edit_textView).setOnClickListener {
            AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SAVE)
            initSaveDialog()
        }

        // Tapping the edit-mode toolbar deletes the selected item and clears the selection; with
        // nothing selected, the tap does nothing.
        v.findViewById<ConstraintLayout>(R.id.paint_toolbar_edit_mode_layout).setOnClickListener {
            doodleTouchGestureListener.selectedItem?.let { selectedItem ->
                doodleView.removeItem(selectedItem)
                doodleTouchGestureListener.selectedItem = null
            }
        }

        v.findViewById<TextView>(R.id.quit_edit_textView).setOnClickListener {
            AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.CANCEL)
            // An unsaved drawing routes through the cancel dialog, which offers to save before
            // exiting.
            if(doodleTouchGestureListener.isStatusSaved){
                onBackPressedSupport()
            } else{
                initCancelDialog()
            }
        }

        v.findViewById<ImageView>(R.id.undo_imageView).setOnClickListener {

            val current = System.currentTimeMillis()
            if(current - lastTimeClick < 487){
                Log.d(TAG, "click too fast")
                return@setOnClickListener
            }
            lastTimeClick = current

            doodleView.undo()
            // Publishing the redo count lets the liveRedoItemCount observer enable or disable the
            // redo icon.
            viewModelEdit.setRedoCount(doodleView.redoItemCount)
        }

        v.findViewById<ImageView>(R.id.redo_imageView).setOnClickListener {

            val current = System.currentTimeMillis()
            if(current - lastTimeClick < 487){
                Log.d(TAG, "click too fast")
                return@setOnClickListener
            }
            lastTimeClick = current

            // Redoes a single step, then refreshes the count the same way undo does.
            doodleView.redo(1)
            viewModelEdit.setRedoCount(doodleView.redoItemCount)
        }

        v.findViewById<ImageView>(R.id.pen_is_eraser_imageView).setOnClickListener {
            setEraser(!it.isActivated)
        }

        v.findViewById<TextView>(R.id.image_editor_share_imageView).setOnClickListener {
            AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SHARE)
            // The share flag is set before branching, so a save started from the dialog below
            // reaches storeImage with isToShare true. It then shares through toShareImage.
            viewModelEdit.setShareStatusTrue()
            if (doodleTouchGestureListener.isStatusSaved) {
                // Returns silently when no saved URI has been published yet, even though the
                // drawing is marked saved.
                val currentUri = viewModelEdit.getSavedUriBehaviorRelay().getValue() ?: return@setOnClickListener
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, currentUri)
                intent.type = "image/*"
                startActivity(Intent.createChooser(intent, "將圖片分享至"))
            } else {
                // Passing true only retitles the dialog; the share itself happens after
                // storeImage, driven by the view-model flag.
                initSaveDialog(true)
            }
        }
    }

    private fun setObserve() {
        observeEraser()
        // Both the eraser observer and the edit-mode observer write color visibility, so the
        // toolbar follows whichever update arrives last.
        viewModelEdit.liveIsColorOn.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(status: Boolean) {
                if (status) {
                    requireView().findViewById<ConstraintLayout>(R.id.paint_color_toolbar_layout).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.paint_color_toolbar_layout).visibility = View.GONE
                }
            }
        })

        // Null is a deliberate "no color" value set while an item is selected, and it leaves the
        // pen color unchanged.
        viewModelEdit.livePaintColor.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(color: Int?) {
                Log.d(TAG, "observe livePaintColor")
                if (color != null) {
                    doodleView.color = DoodleColor(color)
                }
            }
        })

        viewModelEdit.livePaintShape.observe(viewLifecycleOwner, object : Observer<DoodleShape> {
            override fun onChanged(shape: DoodleShape) {
                Log.d(TAG, "observe livePaintShape")
                doodleView.shape = shape
            }
        })

        viewModelEdit.livePaintPen.observe(viewLifecycleOwner, object : Observer<DoodlePen> {
            override fun onChanged(pen: DoodlePen) {
                Log.d(TAG, "observe livePaintPen")
                doodleView.pen = pen
            }
        })

        viewModelEdit.livePaintSize.observe(viewLifecycleOwner, object : Observer<Float> {
            override fun onChanged(paintSize: Float) {
                doodleView.setSize(paintSize)
            }
        })

        viewModelEdit.liveRedoItemCount.observe(viewLifecycleOwner, object : Observer<Int>{
            override fun onChanged(redoCount: Int?) {
                view?.apply {
                    // The redo icon is active only when at least one redo step exists. A null
                    // count would throw here because of the !! operator.
                    findViewById<ImageView>(R.id.redo_imageView)?.isActivated = redoCount!! > 0
                }
            }
        })
        viewModelEdit.isEditMode.observe(viewLifecycleOwner, object :Observer<Boolean>{
            override fun onChanged(status: Boolean?) {
                // Edit mode hides the color, left and right toolbars so that only selection and
                // moving are available; leaving it restores all three.
                doodleView.setEditMode(status!!)
                if(status){
                    viewModelEdit.setColorVisible(false)
                    requireView().findViewById<ConstraintLayout>(R.id.paint_toolbar_left_layout).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.paint_toolbar_right_layout).visibility = View.GONE
                } else {
                    viewModelEdit.setColorVisible(true)
                    requireView().findViewById<ConstraintLayout>(R.id.paint_toolbar_left_layout).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.paint_toolbar_right_layout).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * 輸入文字
     *
     * @param item 選中的文字
     * @param x     點擊位置
     * @param y     點擊位置
     */
    fun setDoodleText(item: DoodleText?, x: Float, y: Float) {
        // With no item, an empty string pre-fills the dialog and confirming creates a new text
        // item.
        val text = item?.getText() ?: ""
        val inputTextDialog = DialogController.showInputTextDialog(requireActivity(), text, View.OnClickListener { view ->
            val text = view.tag.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(text)) {
                return@OnClickListener
            }
            //选中，则修改之
            item?.setText(text)
                ?: run {
                    // New text uses size 100 and a copy of the current pen color at the tap point,
                    // and becomes the selection so it can be moved or recolored at once.
                    val newItem: IDoodleSelectableItem = DoodleText(doodleView, text, 100f, doodleView.color.copy(), x, y)
                    doodleView.addItem(newItem)
                    doodleTouchGestureListener.selectedItem = newItem
                }
            doodleView.refresh()
        }, null)
        // Forces the keyboard open and stops an outside touch from dismissing the dialog, so input
        // ends only through its buttons.
        inputTextDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        inputTextDialog.setCanceledOnTouchOutside(false)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    override fun onBackPressedSupport(): Boolean {
        // Pops this fragment and returns true so the back press is treated as handled.
        pop()
        return true
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    private fun shareImage(uri: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/*"
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_photo_to)))
    }

    private fun toShareImage(uri: Uri) {
        // On Android M and later the share waits for the storage permission. A refusal does
        // nothing, and the image stays saved but unshared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "version >= M")
            activity?.let{
                Nammu.askForPermission(it, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback{
                    override fun permissionRefused() {}
                    override fun permissionGranted() {
                        shareImage(uri)
                    }
                })
            }
        } else {
            shareImage(uri)
        }
    }


    /**
     * Steps run in order: insert a MediaStore row, write the PNG, record the URI under the current
     * stock id, publish the URI, then optionally share, mark saved, and optionally exit. Every
     * failure throws, and onSaved catches it.
     */
    @Throws(IOException::class)
    fun storeImage(context: Context, bitmap: Bitmap, values: ContentValues, isToShare: Boolean = false, isToExit: Boolean = false) {

        // A null URI or output stream aborts with a NullPointerException before anything is
        // recorded.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: throw NullPointerException("uri is null")
        context.contentResolver.openOutputStream(uri)?.use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        } ?: throw NullPointerException("outputStream is null")

        // The PNG is already in MediaStore when a missing stock id throws here, so the image
        // exists but no preference entry points to it.
        val currentStockId = viewModelEdit.currentStockId.value ?: throw NullPointerException("stockId is null")
        sharedPreference.setImageUriStringByGuid(
            currentStockId,
            TypedUri(uri.toString(),
                viewModelEdit.liveImageType.value ?: ImageType.DAY_K)
        )

        // Publishing the URI lets the share button send it directly on later taps.
        viewModelEdit.getSavedUriBehaviorRelay().onNext(uri)

        Toast.makeText(context, "股票代號$currentStockId 畫線儲存完成", Toast.LENGTH_SHORT).show()

        if (isToShare) {
            toShareImage(uri)
        }
        // Marks the drawing saved, so quitting skips the cancel dialog and sharing skips the save
        // dialog.
        doodleTouchGestureListener.onSaved()
        if(isToExit){
            onBackPressedSupport()
        }
    }

    private fun initSaveDialog(isSaveForShare: Boolean = false, isSaveForExit: Boolean = false) {

        // The exit flag lives in the view model because onSaved reads it only after the
        // asynchronous save finishes.
        if (isSaveForExit) viewModelEdit.setExitStatusTrue()

        val dialog = Dialog(requireContext(), R.style.on_save_dialog_style)

        dialog.setContentView(
            LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_on_save_edit_photo, null)
        )

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN)
        val date = Date(System.currentTimeMillis())
        val currentDate = sdf.format(date)

        if (isSaveForShare) {
            dialog.findViewById<TextView>(R.id.on_save_title_textView).text = "先儲存再分享"
        }

        // Today's date is only a hint. An empty field leaves the file name unset, and onSaved
        // falls back to a full timestamp.
        dialog.findViewById<EditText>(R.id.on_save_filename_editText).hint = currentDate

        dialog.findViewById<TextView>(R.id.on_save_confirm_textView).setOnClickListener {
            AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SAVE_SURE)
            Nammu.askForPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object :PermissionCallback{
                override fun permissionRefused() {
                        dialog.dismiss()
                        Toast.makeText(requireContext(), "未授權儲存", Toast.LENGTH_SHORT).show()
                }
                override fun permissionGranted() {
                    // Triggers rendering, which ends in the IDoodleListener.onSaved callback that
                    // actually stores the file.
                    doodleView.save()
                    dialog.dismiss()
                }
            })
        }

        dialog.findViewById<TextView>(R.id.on_save_cancel_textView).setOnClickListener {
            AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.SAVE_CANCEL)
            dialog.dismiss()
        }

        dialog.findViewById<EditText>(R.id.on_save_filename_editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Only non-empty text is stored, so clearing the field keeps the previously typed
                // name in the view model.
                if (editable != null && editable.isNotEmpty()) viewModelEdit.setFileName(editable.toString())
            }
        })

        dialog.setCancelable(true)
        dialog.show()
    }

    private fun initCancelDialog(){
        val dialog = Dialog(requireContext(), R.style.on_save_dialog_style)
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_on_back_pressed_dialog, null)
        dialog.setContentView(view)

        // Choosing to save reopens the save dialog in exit mode, so storeImage pops the fragment
        // once the file is written.
        view.findViewById<TextView>(R.id.on_back_pressed_confirm_textView).setOnClickListener {
            AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.CANCEL_WANNA_SAVE)
            dialog.dismiss()
            initSaveDialog(isSaveForExit = true)
        }

        view.findViewById<TextView>(R.id.on_back_pressed_cancel_textView).setOnClickListener {
            AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.CANCEL_NOT_SAVE)
            dialog.dismiss()
            // Leaves without saving; drawings that were never saved are discarded.
            pop()
        }

        dialog.setCancelable(true)
        dialog.show()
    }
}
