/*
 * Simple activity that shows a key and a name passed in its launching Intent: createIntent stores
 * both as extras under private keys, and onCreate reads them back into two TextViews.
 */
package com.privovio.cunstomgroup.page.singledata

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.privovio.cunstomgroup.R

/**
 * 提供把 key or name 列印出來的簡易 Activity
 */
class DefaultSingleDataActivity : AppCompatActivity() {

    companion object {
        private const val TARGET_KEY_KEY = "target_key_key"
        private const val TARGET_NAME_KEY = "target_name_key"

        @JvmStatic
        fun createIntent(context: Context, key: String, name: String): Intent {
            return Intent(context, DefaultSingleDataActivity::class.java).also {
                it.putExtra(TARGET_KEY_KEY, key)
                it.putExtra(TARGET_NAME_KEY, name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_default_single_data)
        intent?.apply {
            // Missing extras fall back to placeholders: "-" for the name and the literal "key" for
            // the key.
            val name = getStringExtra(TARGET_NAME_KEY) ?: "-"
            val key = getStringExtra(TARGET_KEY_KEY) ?: "key"

            findViewById<TextView>(R.id.target_name_textView).apply { text = name }
            findViewById<TextView>(R.id.target_key_textView).apply { text = key }
        }
    }
}
