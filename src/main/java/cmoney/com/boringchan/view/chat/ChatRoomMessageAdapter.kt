/*
 * Binds chat messages to RecyclerView rows. Each message's speaker type selects one of three row
 * layouts. Each bind resets the recycled holder, fills it by message type (image, sticker or text
 * with an optional clickable key), then sets the time, sender, avatar, unread mark and a date
 * header. The date header is derived by comparing the message's date with the previous row's date.
 * Clicks leave the adapter only through two PublishSubjects, and assigning a new list to mData
 * triggers a full refresh.
 */
package cmoney.com.boringchan.view.chat

import android.content.Context
import android.graphics.drawable.Drawable
import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.extension.formatString
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utils.GlideUtils

import com.bumptech.glide.Glide

import io.reactivex.subjects.PublishSubject

import java.util.Date

import unnamed.observing

class ChatRoomMessageAdapter(data: ArrayList<MessageInfo> = ArrayList()) :
    RecyclerView.Adapter<ChatRoomMessageAdapter.ViewHolder> () {

    // Replacing the list refreshes the whole adapter
    var mData: ArrayList<MessageInfo> by observing(data, didSet = { notifyDataSetChanged() })

    /**
     * Emits the message's commKey when its highlighted span is clicked, while clickedImageUrl
     * emits messageImageName when an IMAGE row is tapped.
     */
    val stockClickedEvent = PublishSubject.create<String>()
    val clickedImageUrl = PublishSubject.create<String>()

    /**
     * Only the row whose id equals this value shows unReadMsgMark; while it is null, no row shows
     * it.
     */
    var unReadMsgId : Long? = null

    //區分不同訊息型態
    private enum class MessageViewType(val value: Int) {
        /**
         * These values are what getItemViewType returns and what onCreateViewHolder branches on.
         */
        ME(0),
        OTHER(1),
        MANAGER(2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view : View
        if (viewType == MessageViewType.ME.value) {
            view = inflater.inflate(R.layout.chat_room_me_message_item, parent, false)
        } else if (viewType == MessageViewType.MANAGER.value) {
            view = inflater.inflate(R.layout.chat_room_other_message_item, parent, false)
            // The manager bubble is set before the ViewHolder is built at the return below, so the
            // holder captures it as chatBackground and resetView later restores this bubble rather
            // than the layout default.
            view.findViewById<LinearLayout>(R.id.message_linearLayout).setBackgroundResource(R.drawable.background_chat_bubble_manager)
        } else {
            view = inflater.inflate(R.layout.chat_room_other_message_item, parent, false)
        }

        return ViewHolder(view)
    }

    /**
     * MINE maps to 0 and MANAGER maps to 2, while every other speaker type maps to 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mData[position].speakerType == MessageInfo.SpeakerType.MINE -> MessageViewType.ME.value
            mData[position].speakerType == MessageInfo.SpeakerType.MANAGER -> MessageViewType.MANAGER.value
            else -> MessageViewType.OTHER.value
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        // Holders are recycled, so the background, text and image are reset before binding;
        // otherwise content from the previous message could show through.
        holder.resetView()

        if (item.id == unReadMsgId) {
            holder.unReadMsgMark?.visibility = View.VISIBLE
        } else {
            holder.unReadMsgMark?.visibility = View.GONE
        }

        when (item.type) {
            MessageInfo.Type.IMAGE -> {
                // Image and sticker rows drop the bubble background, and resetView brings it back
                // on the next bind.
                holder.clearChatBackground()

                // The thumbnail is requested at three times its stated size (for example, 100×80
                // becomes 300×240). A tap publishes messageImageName, not the thumbnail name.
                Glide.with(holder.context).load(item.thumbnailName)
                        .override(item.thumbnailWidth * 3, item.thumbnailHeight * 3)
                        .into(holder.imageMessageImageView)

                holder.imageMessageImageView.setOnClickListener {
                    clickedImageUrl.onNext(item.messageImageName)
                }
            }
            MessageInfo.Type.STICKER -> {
                holder.clearChatBackground()

                GlideUtils.loadPhoto(
                        holder.context,
                        holder.imageMessageImageView,
                        item.messageImageName
                )

                // The empty listener replaces any listener left from an earlier IMAGE bind of this
                // holder, so sticker taps emit nothing.
                holder.imageMessageImageView.setOnClickListener {

                }
            }
            MessageInfo.Type.TEXT -> {
                // Only the first occurrence of commKey becomes clickable. For example, the message
                // "buy 2330 now" with key "2330" gives start 4 and a span over 4..8. When the key
                // is absent, plain text is shown.
                if(item.commKey.isNullOrEmpty()) {
                    holder.messageTextView.text = item.message
                } else {
                    val commKey = item.commKey!!
                    val start = item.message.indexOf(commKey)
                    if( start != -1 ) {
                        val clickableSpan = SpannableString(item.message)
                        clickableSpan.setSpan(object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                // The span takes the TextView's default link color.
                                ds.color = holder.messageTextView.linkTextColors.defaultColor
                            }

                            override fun onClick(widget: View) {
                                stockClickedEvent.onNext(commKey)
                            }

                        }, start, start + commKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // ClickableSpan only receives taps when the TextView uses a
                        // LinkMovementMethod.
                        holder.messageTextView.movementMethod = LinkMovementMethod.getInstance()
                        holder.messageTextView.text = clickableSpan
                    } else {
                        holder.messageTextView.text = item.message
                    }
                }


                // This also clears any image-tap listener left from a previous bind.
                holder.imageMessageImageView.setOnClickListener {

                }
            }
            else -> {
            }
        }

        // Only the hour and minute are shown; the day comes from the date header below.
        holder.messageTimeTextView.text =  item.created.formatString("HH:mm")
        // The safe calls skip these views in layouts that lack them.
        holder.speakerNameTextView?.text = item.nickname

        if (holder.speakerHeadImageViewImageView != null) {
            GlideUtils.loadAvatar(
                    holder.context,
                    holder.speakerHeadImageViewImageView,
                    item.memberImage
            )
        }


        //Notice time
        val previousDateString: String
        // The header appears when this message's date differs from the previous row's date. Row 0
        // is compared against today's date, so a first message from today shows no header, while
        // one from an earlier day does.
        val currentDateString = item.created.formatString("yyyy/MM/dd")


        if (position == 0) {
            previousDateString = Date().formatString( "yyyy/MM/dd")
        } else {
            val previousItem =  mData[position - 1]
            previousDateString = previousItem.created.formatString("yyyy/MM/dd")
        }


        if (currentDateString != previousDateString) {
            val todayDateString = Date().formatString( "yyyy/MM/dd")
            // This can be true when the previous row is from an earlier day, and in that case the
            // header reads R.string.today instead of the date.
            when (currentDateString == todayDateString) {
                true -> holder.chatCreatedDateTextView?.setText(R.string.today)
                false -> holder.chatCreatedDateTextView?.text = currentDateString
            }
            holder.chatCreatedDateTextView?.visibility = View.VISIBLE
        } else {
            holder.chatCreatedDateTextView?.visibility = View.GONE
        }

    }

    /**
     * Reads the first element of mData; on an empty list this access throws.
     */
    val oldestMessageId: Long
        get() = mData[0].id

    /**
     * The nullable views exist only in some of the row layouts, so findViewById returns null for
     * them elsewhere.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val context: Context = view.context
        val messageTextView: TextView = view.findViewById(R.id.chat_message_textView)
        val imageMessageImageView: ImageView = view.findViewById(R.id.chat_image_imageView)
        val messageTimeTextView: TextView = view.findViewById(R.id.chat_message_time_textView)
        val speakerNameTextView: TextView? = view.findViewById(R.id.speaker_name_textView)
        val speakerHeadImageViewImageView: ImageView? = view.findViewById(R.id.speaker_head_circleImageView)
        val chatCreatedDateTextView: TextView? = view.findViewById(R.id.chat_date_textView)
        val unReadMsgMark : Group? = view.findViewById(R.id.unReadMsgMark)

        private val messageTextLayout: LinearLayout = view.findViewById(R.id.message_linearLayout)

        /**
         * Captured once at construction, so it holds whichever bubble the layout had at that
         * moment, including the manager bubble.
         */
        private val chatBackground: Drawable? = messageTextLayout.background

        fun resetView() {
            messageTextLayout.background = chatBackground

            messageTextView.text = ""
            // Clearing cancels any pending load, so a late result from an earlier bind cannot land
            // in the reused view; setImageResource(0) then removes the drawable.
            Glide.with(context).clear(imageMessageImageView)
            imageMessageImageView.setImageResource(0)
        }

        fun clearChatBackground() {
            messageTextLayout.background = null
        }

    }
}
