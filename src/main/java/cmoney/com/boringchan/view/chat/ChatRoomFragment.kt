/*
 * Shows one chat room made of a message list, a sticker panel and text and image sending, all
 * driven by a ChatRoomViewModel built for the room id in the arguments. onActivityCreated creates
 * the view model, then initView wires the touch and click handlers and bindData subscribes to the
 * view model's outputs. The first message list builds the adapter, and later lists replace its
 * data. Every subscription goes into one CompositeDisposable, which onDestroyView clears; it also
 * drops the adapter, so a recreated view starts fresh. Gallery picks come back through
 * onActivityResult under PICK_IMAGE, and permission results are passed on to Nammu.
 */
package cmoney.com.boringchan.view.chat

import android.Manifest
import android.app.Activity
import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.model.Stickers
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.toRxClick
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.MessageInputView
import cmoney.com.boringchan.viewModel.ChatRoomViewModel

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback

class ChatRoomFragment : BaseFragment() {

    companion object {

        /**
         * Request code for the gallery intent; onActivityResult ignores results that carry any
         * other code.
         */
        private const val PICK_IMAGE = 201

        @JvmStatic
        fun newInstance(roomID: Int) = ChatRoomFragment().apply {
            arguments = Bundle().apply {
                putInt("BundleKey:Room", roomID)
            }
        }
    }

    /**
     * Guards the older-message load so only one request runs at a time.
     */
    private var mIsUpdateMessage: Boolean = false

    private lateinit var viewModel: ChatRoomViewModel

    /**
     * Stays null until the first message list arrives; bindData checks for null to choose between
     * building the list and swapping its data.
     */
    private var mChatRoomMessageAdapter: ChatRoomMessageAdapter? = null

    /**
     * Set once onActivityCreated runs, after onCreateView has assigned mView, so doesStickerShow
     * never touches mView before it exists.
     */
    private var isViewCreated: Boolean = false

    /**
     * Republishes the view model's online count; as a BehaviorSubject it hands each new subscriber
     * the latest count straight away.
     */
    val onlineMemberCount = BehaviorSubject.create<Int>()

    private val disposable = CompositeDisposable()

    private lateinit var mView: View

    /**
     * True only while the sticker panel texture_Layout is visible; before onActivityCreated it
     * reports false.
     */
    val doesStickerShow: Boolean
        get() = if (isViewCreated) {
            mView.findViewById<ConstraintLayout>(R.id.texture_Layout).visibility == View.VISIBLE
        } else {
            false
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is kept in mView, and every later findViewById goes through it.
        return inflater.inflate(R.layout.fragment_chat_room, container, false).also { mView = it }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        isViewCreated = true

        val roomId = requireArguments().getInt("BundleKey:Room", 0)
        // A custom factory is needed because ChatRoomViewModel takes the room id; the provider
        // reuses an existing instance for this fragment, so the factory runs only on first
        // creation.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return ChatRoomViewModel(roomId) as T
            }
        }).get(ChatRoomViewModel::class.java)

        initView()
        bindData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful gallery pick that returned an intent.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val imageSelected = data.data;
            if (imageSelected != null) {
                //取得所挑選照片的路徑
                val column = arrayOf<String>(MediaStore.Images.Media.DATA);
                // Queries the picked image's content URI for the DATA column, which holds the file
                // path.
                val cursor = requireActivity().contentResolver.query(imageSelected, column, null, null, null);
                if (cursor != null) {
                    // The column index comes from the projection, so the first row holds the file
                    // path for the picked image; an empty cursor or a missing column posts nothing.
                    val index = cursor.getColumnIndex(column[0])
                    if (cursor.moveToFirst() && index >= 0) {
                        var imageFile = cursor.getString(index);
                        // The view model receives the file path string, not the URI.
                        viewModel.postImage(imageFile)
                    }
                    cursor.close();
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes every subscription but leaves the container usable, so bindData can add
        // to it again when the view is recreated.
        disposable.clear()
        // Dropping the adapter makes the next bindData build a new one for the new RecyclerView.
        mChatRoomMessageAdapter = null
    }

    fun hideSticker() {
        mView.findViewById<ConstraintLayout>(R.id.texture_Layout).visibility = View.GONE
    }

    override fun onBackPressedSupport(): Boolean {
        //do custom action here. if this fragment handle the back event, return true.
        return if (mView.findViewById<ConstraintLayout>(R.id.texture_Layout).visibility == View.VISIBLE) {
            mView.findViewById<ConstraintLayout>(R.id.texture_Layout).visibility = View.GONE
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    //private

    private fun initView() {

        // These touch listeners return false, so the touch still reaches the view (the list keeps
        // scrolling) and they only close the keyboard.
        mView.findViewById<RecyclerView>(R.id.chat_room_message_recyclerView).setOnTouchListener { view, _ ->
            hideSoftInput()
            view.performClick()
            return@setOnTouchListener false
        }

        mView.findViewById<ConstraintLayout>(R.id.chat_room_root_layout).setOnTouchListener { view, _ ->
            hideSoftInput()
            view.performClick()
            return@setOnTouchListener false
        }

        mView.findViewById<ImageView>(R.id.sticker_imageView).setOnClickListener {
            // The keyboard is hidden before the sticker panel opens, so the two do not show at
            // once.
            hideSoftInput()
            mView.findViewById<ConstraintLayout>(R.id.texture_Layout).visibility = View.VISIBLE
        }

        // Tapping the panel closes it; the sticker callback in initStickersFragment triggers this
        // same click to close it after a post.
        mView.findViewById<ConstraintLayout>(R.id.texture_Layout).setOnClickListener {
            mView.findViewById<ConstraintLayout>(R.id.texture_Layout).visibility = View.GONE
        }

        mView.findViewById<ImageView>(R.id.gallary_imageView).setOnClickListener {
            /* 6.0 之後 權限可記住且即時顯示，所以檢查方式不再為非即時通知
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Nammu.askForPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback {
                    override fun permissionGranted() {
                        openGallery()
                    }

                    override fun permissionRefused() {

                    }
                })
            } else {//低於 6.0 使用
                openGallery()
            }
        }

    }

    /**
     * Builds the adapter over the first message list; bindData calls it only while
     * mChatRoomMessageAdapter is null.
     */
    private fun initMessageRecyclerView(data: ArrayList<MessageInfo>) {
        val manager = LinearLayoutManager(requireActivity())
        mChatRoomMessageAdapter = ChatRoomMessageAdapter(data)
        mView.findViewById<RecyclerView>(R.id.chat_room_message_recyclerView).also {
            it.adapter = mChatRoomMessageAdapter
            it.layoutManager = manager
        }.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Loads older messages when the user scrolls up with the first item visible. For
            // example, dy = -12 at first visible position 0 requests messages older than the
            // adapter's oldestMessageId.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // mIsUpdateMessage stays true until the older-message request ends, so repeated
                // scroll events at the top start only one request at a time.
                if (!mIsUpdateMessage && isScrollUp(dy) && manager.findFirstVisibleItemPosition() == 0 && mChatRoomMessageAdapter != null) {
                    mIsUpdateMessage = true
                    // doFinally also clears the flag on error, so a failed request does not block
                    // later loads.
                    val oldMessageDisposable = viewModel.getOldMessage(mChatRoomMessageAdapter!!.oldestMessageId)
                            .doFinally { mIsUpdateMessage = false }
                            .subscribe({ result ->
                                mIsUpdateMessage = false
                            }, { })
                    oldMessageDisposable.addTo(disposable)
                }

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            private fun isScrollUp(dy: Int): Boolean {
                return dy < 0
            }
        })
    }

    private fun initStickersFragment(data: ArrayList<Stickers>) {
        // Built from the same data list as the tabs, so tab i and page i refer to the same folder.
        val stickersPageAdapter = StickersPageAdapter(requireActivity().supportFragmentManager, data)
        // Closes the panel through its click handler, then posts the chosen sticker.
        stickersPageAdapter.setPostStickerCallBack {
            mView.findViewById<ConstraintLayout>(R.id.texture_Layout).performClick()
            viewModel.postStickers(it)
        }


        // One custom tab per sticker folder, in data order, with its icon loaded by Glide.
        for (item in data) {

            val tab = mView.findViewById<TabLayout>(R.id.texture_folder_tabLayout).newTab()
            val view = layoutInflater.inflate(R.layout.stickers_folder_custom_tab, null, false)
            val iconImageView = view.findViewById<ImageView>(R.id.sticker_folder_imageView)
            tab.customView = view

            Glide.with(requireContext())
                    .load(item.folderIconPath)
                    .into(iconImageView)

            mView.findViewById<TabLayout>(R.id.texture_folder_tabLayout).addTab(tab)
        }


        mView.findViewById<TabLayout>(R.id.texture_folder_tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            private var SELECTED_COLOR = 0
            private var UNSELECTED_COLOR = 0

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    it.customView?.setBackgroundColor(UNSELECTED_COLOR)
                }
            }

            // Selecting a tab marks its custom view and moves the pager to that tab's position.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    it.customView?.setBackgroundColor(SELECTED_COLOR)
                }
                mView.findViewById<ViewPager>(R.id.texture_fragment_viewPager).currentItem = tab!!.position
            }

        })

        mView.findViewById<ViewPager>(R.id.texture_fragment_viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageScrollStateChanged(state: Int) {

                super.onPageScrollStateChanged(state)
                // When a swipe settles, the tab for the pager's current page is selected, keeping
                // the tabs in step with swipes. The resulting onTabSelected sets the pager to the
                // page it is already on.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                        mView.findViewById<TabLayout>(R.id.texture_folder_tabLayout).getTabAt(mView.findViewById<ViewPager>(R.id.texture_fragment_viewPager).currentItem)?.select()
                }
            }

        })


        // The adapter is attached after both listeners, and the pager then starts on the first
        // folder.
        mView.findViewById<ViewPager>(R.id.texture_fragment_viewPager).adapter = stickersPageAdapter

        mView.findViewById<ViewPager>(R.id.texture_fragment_viewPager).currentItem = 0
    }

    private fun bindData() {

        // Becomes true once an unread id has been applied; until then each non-empty list passes
        // the filter below.
        var hasSetUnReadMsg = false

        // The first list builds the view and scrolls to its last message. Later lists stay pinned
        // to the bottom only if the last item was fully visible. For example, with 20 items and
        // item 19 fully visible, a 21-item list scrolls to 20; if only item 15 is fully visible,
        // it does not scroll.
        val messagesDisposable = viewModel.output.messagesRelay
                .doOnNext { list ->
                    if (mChatRoomMessageAdapter == null) {
                        initMessageRecyclerView(list)
                        if (list.isNotEmpty())
                            mView.findViewById<RecyclerView>(R.id.chat_room_message_recyclerView).scrollToPosition(list.size - 1)
                    } else {
                        //判斷是否要滑到底
                        val layoutManager = mView.findViewById<RecyclerView>(R.id.chat_room_message_recyclerView).layoutManager as LinearLayoutManager
                        val lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        // Measured before mData is replaced, so it compares against the old item
                        // count.
                        val isMessageAtLast = lastCompletelyVisiblePosition == mChatRoomMessageAdapter!!.itemCount - 1
                        mChatRoomMessageAdapter!!.mData = list
                        if (isMessageAtLast)
                            mView.findViewById<RecyclerView>(R.id.chat_room_message_recyclerView).scrollToPosition(list.size - 1)
                    }
                }
                .filter { list -> list.isNotEmpty() && !hasSetUnReadMsg }
                .flatMap { list ->
                    viewModel.output.unReadMessageId
                            .doOnNext { msgId ->
                                hasSetUnReadMsg = true
                                // Marks the unread id in the adapter and scrolls to that message.
                                // indexOfFirst gives -1 when the id is not in this list, which
                                // skips the scroll but keeps the marker.
                                mChatRoomMessageAdapter?.unReadMsgId = msgId
                                val targetPosition = list.indexOfFirst { msg ->
                                    msg.id == msgId
                                }
                                if (targetPosition >= 0) {
                                    mView.findViewById<RecyclerView>(R.id.chat_room_message_recyclerView).scrollToPosition(targetPosition)
                                }
                            }
                }
                .subscribe()

        messagesDisposable.addTo(disposable)


        // Each non-empty sticker list rebuilds the tabs and pager through initStickersFragment.
        val stickersDisposable = viewModel.output.stickersRelay
                .filter { it.isNotEmpty() }
                .subscribe {
                    initStickersFragment(it)
                }

        stickersDisposable.addTo(disposable)


        // Forwards the view model's count to the fragment's own onlineMemberCount subject.
        val onlineDisposable = viewModel.output.onlineMemberCount
                .subscribe { onlineMemberCount.onNext(it) }

        onlineDisposable.addTo(disposable)


        // Each send click reads the current input text and drops empty text. For example, "" is
        // dropped while " " passes, since only length is checked. Sent text is posted, then the
        // keyboard closes and the field is cleared.
        val sendDisposable = mView.findViewById<MessageInputView>(R.id.message_input_view).findViewById<ImageButton>(R.id.send_message_imageButton)
                .toRxClick().flatMap {
                    return@flatMap Observable.just(mView.findViewById<MessageInputView>(R.id.message_input_view).findViewById<EditText>(R.id.input_editText).text.toString())
                }.filter {
                    it.length > 0
                }
                .subscribe {
                    viewModel.postMessage(it)
                    hideSoftInput()
                    mView.findViewById<MessageInputView>(R.id.message_input_view).findViewById<EditText>(R.id.input_editText).setText("")
                }

        sendDisposable.addTo(disposable)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing results on to Nammu is what lets the PermissionCallback set up in initView fire.
        Nammu.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults)
    }

    internal fun openGallery() {
        // The picked image comes back to onActivityResult under PICK_IMAGE.
        val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)//隱含啟動
        startActivityForResult(intent, PICK_IMAGE)
    }

}
