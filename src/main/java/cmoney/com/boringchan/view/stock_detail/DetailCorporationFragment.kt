/*
 * Shows a list of records for whichever target the activity-shared StockDetailViewModel currently
 * selects. The RecyclerView is set up in onCreateView. Once the activity exists, bindData
 * subscribes to the target id stream, loads data for each new id and replaces the adapter
 * contents, and that subscription is cleared when the view is destroyed.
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
import cmoney.com.boringchan.view.stock_detail.adapter.DetailCorporationAdapter
import cmoney.com.boringchan.viewModel.StockDetailViewModel

import com.github.kittinunf.result.success

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class DetailCorporationFragment : BaseFragment() {
    companion object {
        fun newInstance() = DetailCorporationFragment()
    }

    private val detailViewModel by lazy {
        // Koin's shared view model is scoped to the host activity, so sibling fragments observe
        // the same currentTargetId.
        getSharedViewModel<StockDetailViewModel>()
    }
    /**
     * Created once per fragment instance, so it keeps its rows across view recreation until a new
     * result arrives.
     */
    val detailAdapter = DetailCorporationAdapter()
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detail_corporation, container, false).apply {
            setView(this)
        }
    }

    private fun setView(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // 固定addpter大小
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = detailAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindData()
    }

    private fun bindData() {
        detailViewModel.currentTargetId
            .distinctUntilChanged()
            .switchMap {
                MobileService.getInstance().getDtNo4029982(it)
            }
            .subscribe { result ->
                result.success {
                    detailAdapter.run {
                        data = it
                        notifyDataSetChanged()
                    }
                }
            }
            .addTo(disposable)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    override fun onDestroyView() {
        // Unlike dispose, clear leaves the container usable, so bindData can add a new
        // subscription when the view is created again.
        disposable.clear()
        super.onDestroyView()
    }
}
