package com.privovio.cunstomgroup.page.edit

/**
 * Some keys share text with other fragments' keys, which is harmless because each fragment has its
 * own Bundle.
 */
private const val ARG_APP_ID = "arg_appId"
private const val ARG_AUTH_TOKEN = "arg_authToken"
private const val ARG_GUID = "arg_guid"
private const val ARG_POSITION = "arg_position"
private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"
private const val ARG_I_TRANSFER_STOCK = "arg_i_transfer_stock"
