/*
 * Sealed base for per-fragment arguments; it holds no data itself.
 */
package com.privovio.cunstomgroup.page.edit

sealed class EditCustomGroupFragmentArgument()
