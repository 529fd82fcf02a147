/*
 * Shows a search screen in a child fragment and opens the monitor editor for a tapped result. A
 * single adapter is shared between this fragment and the child OldSearchFragment, and a
 * FragmentFactory installed in onCreate makes sure a restored child gets that same adapter. The
 * adapter's click stream is subscribed in onActivityCreated and cleared when the view or the
 * fragment is destroyed.
 */
package cmoney.com.boringchan.view.monitor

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

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ChooseMonitorFromSearchFragment : BaseFragment() {
    companion object {
        fun newInstance(): ChooseMonitorFromSearchFragment {
            return ChooseMonitorFromSearchFragment()
        }
    }

    /**
     * Created in onCreate and handed to OldSearchFragment, which fills it; this fragment only
     * listens to its clicks.
     */
    private lateinit var adapter: MonitorSearchAdapter

    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_monitor_from_search, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter and the factory are set up before super.onCreate, because the superclass
        // restores child fragments during that call and they must be built through this factory.
        adapter = MonitorSearchAdapter(requireContext(), listOf())
        childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
                // Other class names fall back to the default reflective creation.
                return if (className == OldSearchFragment::class.java.name) {
                    OldSearchFragment.newInstance(adapter)
                } else {
                    super.instantiate(classLoader, className)
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is created in onCreate and then passed to the search fragment, so its click stream
        // is subscribed in setListeners. On a restore the factory has rebuilt the search fragment.
        if (savedInstanceState == null) loadRootFragment(R.id.old_search_container, OldSearchFragment.newInstance(adapter))

        // It is called on each onActivityCreated, and the clear in onDestroyView keeps a recreated
        // view from holding a second click subscription.
        setListeners()
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // If onDestroyView already cleared the subscriptions, this clear has nothing left to
        // remove.
        disposable.clear()
        super.onDestroy()
    }

    private fun setListeners() {
        requireView().findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            pop()
        }

        adapter.clickedItem.subscribe({
            // The search result's targetId identifies the stock for the editor.
            start(MonitorEditorFragment.newInstance(it.targetId))
            AnalyticService.enterMonitorEditor(AnalyticService.MonitorEditorPort.SEARCH)
        }).addTo(disposable)
    }
}
