package com.privovio.cunstomgroup.page.edit

private const val ARG_APP_ID = "arg_appId"
private const val ARG_AUTH_TOKEN = "arg_authToken"
private const val ARG_GUID = "arg_guid"
private const val ARG_POSITION = "arg_position"
private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
/**
 * The key text differs from the constant name, so existing Bundles depend on this exact string.
 */
private const val ARG_GO_TO_SEARCH_STOCK = "arg_go_to_single_data_page"
private const val ARG_I_TRANSFER = "arg_i_can_transfer"
private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"

/**
 * Request code for the search result, to be matched when the result comes back.
 */
private const val SEARCH_ACTION = 1001
