/*
 * Shows one fragment chosen from the id in the launching intent. Two index ids open a market index
 * fragment, and any other id opens stock detail along with the passed id list. The activity also
 * acts as the add-to-custom-group host: it refreshes groups through a Koin-provided view model and
 * adds the entry through GroupStockService. The group list it reports comes from the service's
 * current groupInfoCollection value.
 */
package cmoney.com.boringchan.view.group_stocks.new_

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cmoney.com.boringchan.R
import cmoney.com.boringchan.network.GroupStockService
import cmoney.com.boringchan.view.market_index.MarketIndexMainFragment
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel

import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.page.adddialog.IAddEntryToCustomGroup
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.KoinComponent
import org.koin.core.parameter.parametersOf

import me.yokeyword.fragmentation.SupportActivity

import android.liqi.com.library.cmoney.client.service.UserService

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType

class FragmentBaseActivity : SupportActivity(), IAddEntryToCustomGroup,KoinComponent {

    companion object {
        private const val TARGET_ID_ARRAY_KEY = "targetArray"
        private const val FIRST_TARGET_ID_IN = "firstId"

        /**
         * Both values go into one bundle that onCreate reads back. A null targetArray is stored as
         * null and later replaced by an empty list.
         */
        fun getIntent(
            context: Context,
            id: String,
            targetArray: ArrayList<String>? = null,
            docNo: Int = 0
        ): Intent {
            val bundle = Bundle()
            bundle.putString(FIRST_TARGET_ID_IN, id)
            bundle.putStringArrayList(TARGET_ID_ARRAY_KEY, targetArray)
            val intent = Intent(context, FragmentBaseActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }

        /**
         * With no extras, onCreate falls back to its default id and an empty id list.
         */
        fun getIntent(
            context: Context
        ): Intent {
            return Intent(context,FragmentBaseActivity::class.java)
        }

    }

    /**
     * Built lazily on first access, so the guid and token are read from UserService at that
     * moment, and a null value becomes an empty string.
     */
    private val customGroupOperationViewModel: CustomGroupOperationViewModel by lazy {
        getViewModel { parametersOf(
            MemberApiParam(
                appId = 9,
                guid = UserService.instance.guid ?: "",
                authToken = UserService.instance.authToken ?: ""
            ),
            StockSourceType.TW) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_stock)
        val bundle = intent.extras
        val id = bundle?.getString(FIRST_TARGET_ID_IN) ?: "2330"
        val targetArray = bundle?.getStringArrayList(TARGET_ID_ARRAY_KEY) ?: arrayListOf()
        // The index fragment is chosen only on an exact match of one of the two index ids. The
        // stock detail fragment gets the id, the list, 0 and true.
        val fragment = when (id) {
            "TWA00" -> MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.TAIEX)
            "TWC00" -> MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.OTC_INDEX)
            else ->
                StockDetailMainFragment.newInstance(id, targetArray, 0, true)
        }
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            // The fragment is added only on a fresh create; a saved state restores it.
            setReorderingAllowed(true)
            add(R.id.container, fragment)
            commit()
        }
    }

    override fun addEntryToCustomGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey: String,
        commName: String,
        marketType: Int
    ) {
        // The view model fetch is called first, and then the service adds commKey to the group
        // identified by docNo.
        customGroupOperationViewModel.fetchCustomGroupFromServer()
        GroupStockService.instance.addingSingleTargetToTargetGroup(commKey, docNo)
    }

    override fun getCustomGroupData(): List<CustomGroupData> {
        // While the service holds no value yet, the result is an empty list. Otherwise each group
        // keeps its docNo, docName and itemList.
        return GroupStockService.instance.groupInfoCollection.value?.map {
            CustomGroupData(it.docNo,it.docName,it.itemList)
        }?.toList() ?: listOf()
    }
}
