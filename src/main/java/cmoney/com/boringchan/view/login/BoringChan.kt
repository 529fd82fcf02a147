package cmoney.com.boringchan.view.login

import android.content.Intent
import android.os.Bundle
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseActivity

class BoringChan : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boring_chan)

        // Only on first creation; after recreation the fragment manager restores LoginFragment, so
        // loading it again would stack a duplicate root.
        if (savedInstanceState == null) {
            val bundle = Bundle()
            // The shortcut extra is forwarded only when present, so LoginFragment gets an empty
            // bundle on a normal launch.
            if (intent.hasExtra("BundleKey:ShortCut")) {
                bundle.putSerializable(
                    "BundleKey:ShortCut",
                    intent.getSerializableExtra("BundleKey:ShortCut")
                )
            }
            loadRootFragment(R.id.container, LoginFragment.newInstance(bundle))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Facebook's sign-in is started from this activity (its SDK takes no androidx Fragment), so
        // its result is handed on to LoginFragment, which holds the callback manager.
        supportFragmentManager.fragments.filterIsInstance<LoginFragment>().forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
