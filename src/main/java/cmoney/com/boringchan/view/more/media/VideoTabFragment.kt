/*
 * Shows a paged, pull-to-refresh list of videos from VideoViewModel and opens VideoPlayFragment
 * for the tapped row. onCreateView attaches the adapter first; onActivityCreated then creates the
 * view model, subscribes to its video list and loading flag, and wires the listeners.
 * Pull-to-refresh calls loadData(true), and scrolling near the end of the list calls
 * loadData(false). The subscriptions live in a CompositeDisposable that is cleared in
 * onDestroyView, so they stop touching a destroyed view. A tapped row is marked watched both in
 * the view model and on the item itself.
 */
package cmoney.com.boringchan.view.more.media

import android.liqi.com.library.cmoney.client.model.Media
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.viewModel.VideoViewModel
import com.bumptech.glide.Glide
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoTabFragment : BaseFragment() {

    /**
     * Set in onActivityCreated; any earlier access throws.
     */
    lateinit var viewModel: VideoViewModel
    /**
     * Created with the fragment, so it and its data outlive a recreated view.
     */
    private val adapter = VideoAdapter()
    /**
     * clear() is used rather than dispose(), so the same container accepts new subscriptions when
     * the view is built again.
     */
    private val disposable = CompositeDisposable()

    companion object {
        fun newInstance(): VideoTabFragment {
            return VideoTabFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_refresh_table, container, false)
        setView(view)
        return view
    }

    private fun setView(view: View) {
        view.findViewById<RecyclerView>(R.id.media_recyclerView).apply {
            layoutManager = LinearLayoutManager(view.context)
        }
        view.findViewById<RecyclerView>(R.id.media_recyclerView).adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)

        bindData()
        setListener()
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }

    private fun bindData() {
        // 資料
        viewModel.relayVideo.subscribe {
            // Each emission replaces the whole list and redraws every row, so it must carry the
            // full list and not just a new page.
            adapter.data = it
            adapter.notifyDataSetChanged()
        }.addTo(disposable)
        // LoadingView
        viewModel.relayIsLoading.subscribe { isLoading ->
            view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = isLoading
        }.addTo(disposable)
    }

    private fun setListener() {
        // 刷新
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // true asks for a reload from the start; the scroll listener passes false to continue
            // paging.
            viewModel.loadData(true)
        }
        // 觸底
        view!!.findViewById<RecyclerView>(R.id.media_recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) { // 是否能轉換為LinearLayoutManager
                    val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                    // -1 means no item is visible, for example while the list is empty.
                    if (lastItemPosition == -1) return
                    val totalItemCount = layoutManager.itemCount
                    // With 50 items and position 42 last visible, 8 are left, so a load is
                    // triggered.
                    val dataCountLeft = totalItemCount - lastItemPosition
                    val needToLoadDataCount = 8
                    // The check runs on every scroll callback inside the window, so
                    // loadData(false) can be called many times in a row.
                    if (dataCountLeft <= needToLoadDataCount) {
                        viewModel.loadData(false)
                    }
                }
            }
        })
    }

    inner class VideoAdapter : RecyclerView.Adapter<VideoViewHolder>() {
        var data = arrayListOf<Media.Video>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_video, parent, false)
            return VideoViewHolder(view)
        }

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
            val video = data[position]
            holder.setData(video)
        }
    }

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun setData(video: Media.Video) {
            itemView.findViewById<TextView>(R.id.title_textView).text = video.title
            itemView.findViewById<TextView>(R.id.tv_sub_title).text = video.subTitle
            itemView.findViewById<TextView>(R.id.view_count_textView).text = video.viewCount.toString()
            // createTime is multiplied by 1000, which treats it as seconds and turns it into the
            // milliseconds Date expects.
            itemView.findViewById<TextView>(R.id.date_textView).text = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(Date(video.createTime * 1000))
            itemView.findViewById<ImageView>(R.id.img_watched).visibility = if (video.hasViewed) View.VISIBLE else View.GONE
            Glide.with(itemView.context).load(video.thumbnailUtil).into(itemView.findViewById<ImageView>(R.id.img_preview))
            // Even and odd positions get alternating row colours.
            if (adapterPosition % 2 == 0)
                itemView.setBackgroundResource(R.color.black_28292d)
            else
                itemView.setBackgroundResource(R.color.black_2d2e32)

            // The listener is set again on every bind, so a recycled row opens its current video.
            itemView.setOnClickListener {
                this@VideoTabFragment.startWithoutTabs(VideoPlayFragment.newInstance(video.url, video.viewCount))
                viewModel.recordWatchedVideo(video)
                // Setting the flag on the adapter's own item keeps the watched icon when the row
                // is bound again.
                video.hasViewed = true
                itemView.findViewById<ImageView>(R.id.img_watched).visibility = View.VISIBLE
            }
        }
    }
}
