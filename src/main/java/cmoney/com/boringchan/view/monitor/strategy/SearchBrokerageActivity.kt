/*
 * Lets the user type a query, shows matching brokerages from SearchBrokerageViewModel in a list,
 * and returns the tapped brokerage to the caller under a key the caller chose. onCreate builds the
 * list first, then subscribes to searchResult and asks for the initial brokerages, and finally
 * wires the inputs. Each text change is sent to the view model as a new search. Picking a result
 * informs the view model, sets RESULT_OK with the brokerage as a Serializable extra, and closes
 * the screen. Callers start it with the Intent from createIntent, which carries the result key.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Observer

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.BrokerageInfo
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.viewModel.SearchBrokerageViewModel

import me.yokeyword.fragmentation.SupportHelper

import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchBrokerageActivity : AppCompatActivity() {

    companion object {
        /**
         * The key is also put in the Intent so it is still there when the activity is recreated;
         * the companion holds whatever key the most recent createIntent call passed.
         */
        private lateinit var bundleKeyForResult: String
        private const val EXTRA_KEY_FOR_RESULT = "extra_key_for_result"
        fun createIntent(context: Context, keyForResult:String):Intent {
            bundleKeyForResult = keyForResult
            return Intent(context,SearchBrokerageActivity::class.java)
                .putExtra(EXTRA_KEY_FOR_RESULT, keyForResult)
        }
    }

    private val viewModel by viewModel<SearchBrokerageViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_search_brokerage)

        // setViews must run before bindData, because the searchResult observer casts the list's
        // adapter to SearchBrokerageAdapter, and that cast fails while no adapter is set.
        setViews()
        bindData()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val im =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val action = event?.action
        // Only down and move touches that no child view consumed reach here. They dismiss the
        // keyboard of whatever view has focus, and the event still goes on to the default
        // handling.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (currentFocus != null) {
                if (currentFocus?.windowToken != null) {
                    im.hideSoftInputFromWindow(
                        currentFocus?.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private fun setViews() {
        findViewById<RecyclerView>(R.id.search_results_recyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_results_recyclerView).setHasFixedSize(true)
        // The adapter starts empty; rows arrive only through the searchResult observer.
        findViewById<RecyclerView>(R.id.search_results_recyclerView).adapter =
            SearchBrokerageAdapter(emptyList()) {
                viewModel.clickResult(it)
                onResultBroker(it)
            }

        findViewById<ConstraintLayout>(R.id.search_activity_Layout)
            .setOnClickListener {
                SupportHelper.hideSoftInput(it)
            }
    }

    private fun bindData() {
        viewModel.searchResult.observe(this, Observer {
            val adapter =
                findViewById<RecyclerView>(R.id.search_results_recyclerView).adapter as SearchBrokerageAdapter
            adapter.updateData(it)
            adapter.notifyDataSetChanged()
        })
        // The observer is registered before the initial load is requested.
        viewModel.initBrokerages()
    }

    private fun setListeners() {

        findViewById<Navigation>(R.id.navigation)
            .leftButtonClickListener = View.OnClickListener {
                SupportHelper.hideSoftInput(it)
                finish()
            }

        findViewById<EditText>(R.id.search_editText)
            .addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Every keystroke starts a search with the whole current text. Clearing the field
                // with the clear button also lands here, with an empty string.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        viewModel.searchTargets(it.toString())
                    }
                }

            })

        findViewById<Button>(R.id.clear_button).setOnClickListener {
            findViewById<EditText>(R.id.search_editText).text.clear()
        }

    }

    private fun onResultBroker(brokerage: BrokerageInfo) {
        // The Intent extra takes priority, so a recreated activity still uses the key it was
        // started with; the companion key is read only when the extra is absent.
        val keyForResult = getIntent().getStringExtra(EXTRA_KEY_FOR_RESULT) ?: bundleKeyForResult
        val intent = Intent()
        val bundle = Bundle()
        // The caller must read the result with this same key; BrokerageInfo travels through Java
        // serialization.
        bundle.putSerializable(keyForResult, brokerage)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }
}
