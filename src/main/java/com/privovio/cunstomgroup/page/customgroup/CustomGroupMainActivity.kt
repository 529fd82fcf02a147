/*
 * Hosts the custom-group main screen in a deprecated, abstract activity. onCreate inflates a
 * container layout and, on first creation only, adds the main fragment made from the subclass's
 * builder.
 */
package com.privovio.cunstomgroup.page.customgroup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.model.datasource.IContentUpdate
import com.privovio.cunstomgroup.model.datasource.ICustomGroupContent
import com.privovio.cunstomgroup.model.datasource.ICustomGroupHeadContent
import com.privovio.cunstomgroup.model.datasource.remotesource.param.CustomGroupFetchParam

@Deprecated("模組將不繼續維護主頁UI，各App會自己實作。")
abstract class CustomGroupMainActivity<T1 : ICustomGroupContent, T2 : IContentUpdate, T3 : CustomGroupFetchParam, T4 : ICustomGroupHeadContent, T5 : ICustomGroupContent> :
    AppCompatActivity() {

    /**
     * Read in onCreate after setContentView and passed to CustomGroupMainFragment.newInstance, so
     * a subclass must have it ready before its own onCreate body runs.
     */
    abstract val mainFragmentBuilder: CustomGroupMainFragment.Builder<T1, T2, T3, T4, T5>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customgroup_main_customgroup_library)

        // Runs only on the first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(
                R.id.fragment_container_frameLayout,
                CustomGroupMainFragment.newInstance(mainFragmentBuilder)
            )
            commit()
        }
    }
}
