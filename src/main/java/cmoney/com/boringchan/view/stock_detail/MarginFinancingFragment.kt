/*
 * Shows a vertical list of margin-financing rows for whichever target id the shared
 * StockDetailViewModel currently holds. onCreateView inflates the layout and attaches
 * detailAdapter to the RecyclerView. onActivityCreated then subscribes to currentTargetId, fetches
 * rows for each new id through MobileService, and pushes successful results into the adapter. That
 * subscription is held in disposable, which onDestroyView clears.
 */
package cmoney.com.boringchan.view.stock_detail

import android.liqi.com.library.cmoney.client.service.MobileService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.stock_detail.adapter.DetailMarginFinancingAdapter
import cmoney.com.boringchan.viewModel.StockDetailViewModel
import com.github.kittinunf.result.success
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MarginFinancingFragment : BaseFragment() {

    companion object {
        fun newInstance(): MarginFinancingFragment {
            return MarginFinancingFragment()
        }
    }

    /**
     * Cleared rather than disposed in onDestroyView, so a new subscription can still be added to
     * it when the view is created again.
     */
    private val disposable = CompositeDisposable()

    val detailAdapter = DetailMarginFinancingAdapter()

    /**
     * Koin's sharedViewModel returns the instance scoped to the host activity, so sibling
     * fragments observe the same currentTargetId.
     */
    private val detailViewModel: StockDetailViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_margin_financing, container, false)

        setView(view)

        return view
    }

    private fun setView(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = detailAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // distinctUntilChanged skips repeats of the same id. switchMap drops the request for an
        // older id when a new one arrives, so a slow earlier response cannot overwrite newer rows.
        detailViewModel.currentTargetId
            .distinctUntilChanged()
            .switchMap {
                MobileService.getInstance().getDtNo4030055(it)
            }.subscribe {
                // Only a successful Result replaces the rows; a failure leaves the list as it was.
                it.success {
                    detailAdapter.data = it
                    detailAdapter.notifyDataSetChanged()
                }
            }.addTo(disposable)

    }

    override fun onSupportVisible() {
        super.onSupportVisible()

    }

    override fun onDestroyView() {
        disposable.clear()

        super.onDestroyView()
    }

}
