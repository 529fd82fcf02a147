/*
 * Lists data for the stock currently chosen in the activity-scoped StockDetailViewModel and
 * refetches it whenever that target id changes. onCreateView attaches detailAdapter to the
 * RecyclerView, then onActivityCreated subscribes to currentTargetId; successful MobileService
 * results replace the adapter's data, and onDestroyView clears the subscription.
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
import cmoney.com.boringchan.view.stock_detail.adapter.DetailIncomeAdapter
import cmoney.com.boringchan.viewModel.StockDetailViewModel
import com.github.kittinunf.result.success
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DetailIncomeFragment : BaseFragment()  {

    companion object {

        fun newInstance(): DetailIncomeFragment {
            return DetailIncomeFragment()
        }
    }

    /**
     * sharedViewModel scopes this to the host activity, so sibling fragments observe the same
     * currentTargetId.
     */
    private  val detailViewModel: StockDetailViewModel by sharedViewModel()

    val detailAdapter: DetailIncomeAdapter = DetailIncomeAdapter()

    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_detail_income, container, false)

        setView(view)

        return view
    }

    private fun setView(view :View){

        with(view.findViewById<RecyclerView>(R.id.recyclerView)){

            // The RecyclerView's own size does not depend on its contents, so data swaps avoid a
            // full relayout.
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

        // distinctUntilChanged skips a repeated id, and switchMap drops the request for an older
        // id once a newer one arrives, so a late reply cannot overwrite newer rows.
        detailViewModel.currentTargetId.distinctUntilChanged()
                .switchMap {     MobileService.getInstance().getDtNo4172860(it)}
            .subscribe {

                // Failed results are ignored, leaving the previous rows on screen.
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
        // clear, unlike dispose, keeps the composite usable for the subscription added when the
        // view is recreated.
        disposable.clear()
        super.onDestroyView()
    }

}
