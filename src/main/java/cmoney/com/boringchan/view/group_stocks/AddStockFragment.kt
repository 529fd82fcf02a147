/*
 * Lets the user pick a stock to add to a group. It hosts a search child fragment that shares this
 * fragment's AddStockAdapter, then listens to that adapter's streams. A row tap opens the stock
 * detail screen. An add tap opens AddingCustomItemFragment as a dialog with this fragment as its
 * target, and an OK result under request code 9004 sets the group index and leaves the screen.
 * Subscriptions live in one CompositeDisposable, which is cleared when the view is destroyed and
 * refilled in onActivityCreated.
 */
package cmoney.com.boringchan.view.group_stocks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.OldSearchFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class AddStockFragment : BaseFragment() {
    companion object {
        /**
         * docNo is stored under BundleKey:DocNo and later passed on to AddingCustomItemFragment,
         * with 0 as the default.
         */
        fun newInstance(docNo: Int = 0): AddStockFragment {
            val fragment = AddStockFragment()
            val bundle = Bundle()
            bundle.putInt("BundleKey:DocNo", docNo)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var adapter: AddStockAdapter

    private val disposable = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_add_stock, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        adapter = AddStockAdapter(requireContext(), listOf())

        // The factory must be set before super.onCreate, so that child fragments restored from
        // saved state are rebuilt with this adapter instead of by the default constructor.
        childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
                return when (className) {
                    OldSearchFragment::class.java.name -> OldSearchFragment.newInstance(adapter)
                    else -> super.instantiate(classLoader, className)
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With saved state, the search child is already restored, so it is added only on a fresh
        // start.
        if (savedInstanceState == null) loadRootFragment(R.id.search_fragment, OldSearchFragment.newInstance(adapter))

        setListeners()
    }

    override fun onDestroyView() {
        // Clearing here keeps subscriptions from piling up, because setListeners runs again
        // whenever the view is rebuilt.
        disposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    private fun setListeners() {
        view!!.findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            pop()
        }

        adapter.clickedItem.subscribe {
            start(StockDetailMainFragment.newInstance(it.targetId, arrayListOf(it.targetId)))
            AnalyticService.enterStockDetail(it.targetId, AnalyticService.StockDetailPort.GROUP_STOCK)
        }.addTo(disposable)

        adapter.clickedAddItem.subscribe {
            hideSoftInput()
            val addingFragment = AddingCustomItemFragment.newInstance(it.targetId, arguments?.getInt("BundleKey:DocNo") ?: 0)
            addingFragment.setTargetFragment(this, 9004)
            addingFragment.show(parentFragmentManager, "addingGroupStock")
        }.addTo(disposable)
    }

    //點擊新增標的後的回傳
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 9004 && data != null) {
            // The index falls back to 0 when the result lacks BundleKey:Index.
            val index = data.getIntExtra("BundleKey:Index", 0)
            GroupStockMainFragment.changeDocIndex(index)
            activity?.onBackPressed()
        }
    }
}
