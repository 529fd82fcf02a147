// Replaces com.privovio.tools_android.util.Md5 (that library is not in the tree): hands on to the
// client SDK's String.md5(), the same digest under another name.
package com.privovio.tools_android.util

import android.liqi.com.library.extension.md5

/** The MD5 of [text]'s UTF-8 bytes, as 32 lowercase hex digits. */
fun Md5(text: String): String = text.md5()
