/*
 * Fills a vertical list for whichever stock the shared StockDetailViewModel currently targets,
 * reloading on every id change. The view is built in onCreateView with detailAdapter attached;
 * onActivityCreated then chains currentTargetId into a MobileService request and pushes each
 * successful result into that adapter. The subscription is held in disposable and cleared in
 * onDestroyView.
 */
package cmoney.com.boringchan.view.stock_detail

import android.liqi.com.library.cmoney.client.service.MobileService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.stock_detail.adapter.DetailMajorAdapter
import cmoney.com.boringchan.viewModel.StockDetailViewModel
import com.github.kittinunf.result.success
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DetailMajorFragment : BaseFragment() {


    companion object {

        fun newInstance(): DetailMajorFragment {
            return DetailMajorFragment()
        }
    }

    /**
     * Created with the fragment rather than the view, so a recreated view reattaches this same
     * adapter and its last data.
     */
    val detailAdapter: DetailMajorAdapter = DetailMajorAdapter()

    private val disposable = CompositeDisposable()

    /**
     * Koin shares this instance across fragments of the same activity, which is how they agree on
     * the selected target.
     */
    private val detailViewModel: StockDetailViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_detail_major, container, false)

        setView(view)

        return view
    }

    private fun setView(view :View){

        with(view.findViewById<RecyclerView>(R.id.recyclerView)){

            setHasFixedSize(true)

            layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false)

            adapter = detailAdapter
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindData()
    }

    private fun bindData() {

        // A repeated id triggers no request; a new id cancels the pending one through switchMap,
        // so only the latest target's data reaches the list.
        detailViewModel.currentTargetId.distinctUntilChanged()
            .switchMap {     MobileService.getInstance().getDtNo4160819(it)}
            .subscribe {

                it.success {

                    detailAdapter.data = it
                    // Every row is rebound, since the whole list is replaced at once.
                    detailAdapter.notifyDataSetChanged()

                }

            }.addTo(disposable)

    }


    override fun onSupportVisible() {
        super.onSupportVisible()
    }


    override fun onDestroyView() {
        // Clearing leaves the composite reusable for the next view's subscription.
        disposable.clear()
        super.onDestroyView()
    }




}
