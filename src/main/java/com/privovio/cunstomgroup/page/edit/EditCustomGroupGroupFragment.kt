package com.privovio.cunstomgroup.page.edit

/**
 * Bundle keys for this fragment's arguments; the stored and read keys must match exactly.
 */
private const val ARG_APP_ID = "arg_appId"
private const val ARG_AUTH_TOKEN = "arg_authToken"
private const val ARG_GUID = "arg_guid"
private const val ARG_EDIT_VIEW_STYLE = "arg_view_style"
private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
