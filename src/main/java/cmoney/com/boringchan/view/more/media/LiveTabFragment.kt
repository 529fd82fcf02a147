/*
 * Lists live rooms from LiveTabViewModel in a pull-to-refresh RecyclerView and opens
 * LivePlayFragment when a room's preview is tapped. Once the view exists, onActivityCreated gets
 * the view model, subscribes to its room list and loading flag, and wires the refresh gesture to
 * loadData. Both subscriptions go into one CompositeDisposable that is cleared when the view is
 * destroyed, since their callbacks reach into the view and adapter. The inner adapter holds the
 * current room list and hands each room's id, url and view count to the player.
 */
package cmoney.com.boringchan.view.more.media

import android.liqi.com.library.cmoney.client.model.Living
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
import cmoney.com.boringchan.viewModel.LiveTabViewModel
import com.bumptech.glide.Glide
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

class LiveTabFragment : BaseFragment() {

    private lateinit var viewModel: LiveTabViewModel
    /**
     * The adapter is created with the fragment, not the view, so setView attaches the same
     * instance to each new RecyclerView.
     */
    private val adapter = LiveAdapter()
    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take new
     * subscriptions if the view is created again.
     */
    private val disposable = CompositeDisposable()

    companion object {
        fun newInstance(): LiveTabFragment {
            return LiveTabFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_refresh_table, container, false)
        setView(view)
        return view
    }

    private fun setView(view: View?) {
        view?.let {
            view.findViewById<RecyclerView>(R.id.media_recyclerView).layoutManager = LinearLayoutManager(view.context)
            view.findViewById<RecyclerView>(R.id.media_recyclerView).adapter = adapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned when the view is rebuilt.
        viewModel = ViewModelProviders.of(this).get(LiveTabViewModel::class.java)
        bindData()
        setListener()
    }

    private fun bindData() {
        viewModel.subjectRooms.subscribe(object : Consumer<ArrayList<Living.Room>> {
            override fun accept(list: ArrayList<Living.Room>?) {
                // A null list becomes an empty one. notifyDataSetChanged rebinds every row because
                // no diff is computed.
                adapter.data = list ?: ArrayList()
                adapter.notifyDataSetChanged()
            }

        }).addTo(disposable)
        viewModel.relayIsLoading.subscribe(object : Consumer<Boolean> {
            override fun accept(b: Boolean?) {
                // requireView throws when there is no view, which is why the subscription is
                // cleared in onDestroyView. A null value counts as not refreshing.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = b ?: false
            }

        }).addTo(disposable)
    }

    private fun setListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // Pulling down asks the view model to reload. The spinner is turned off only
                // through relayIsLoading, not here.
                override fun onRefresh() {
                    //更新清單
                    viewModel.loadData()
                }
            })
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }

    inner class LiveAdapter : RecyclerView.Adapter<LiveAdapter.LiveViewHolder>() {

        /**
         * Replaced as a whole by bindData. Adapter positions index straight into it.
         */
        var data: ArrayList<Living.Room> = arrayListOf()

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): LiveViewHolder {
            return LiveViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.listitem_live, group, false)
            )
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {
            val room = data[position]
            holder.setData(room)
            // A new listener is set on each bind, replacing the one left from the row's previous
            // use, so a recycled row opens the room it now shows.
            holder.itemView.findViewById<ImageView>(R.id.img_preview).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    this@LiveTabFragment.startWithoutTabs(
                        LivePlayFragment.newInstance(room.id, room.url, room.viewCount)
                    )
                }
            })
        }

        inner class LiveViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            fun setData(room: Living.Room) {
                itemView.findViewById<TextView>(R.id.title_textView).text = room.title
                itemView.findViewById<TextView>(R.id.view_count_textView).text = room.viewCount.toString()
                // A count of zero or less hides the number but keeps its space, because INVISIBLE
                // is used rather than GONE.
                itemView.findViewById<TextView>(R.id.view_count_textView).visibility = if(room.viewCount > 0) View.VISIBLE else View.INVISIBLE
                // Glide loads room.thumbnailUtil into the same ImageView whose click opens the
                // player.
                Glide.with(itemView.context).load(room.thumbnailUtil).into(itemView.findViewById<ImageView>(R.id.img_preview))
            }

        }
    }
}
