package com.privovio.cunstomgroup.page.customgroup

/**
 * Bundle argument keys; each string must stay unique within the fragment's arguments.
 */
private const val ARG_POSITION = "position_key"
private const val ARG_DATA_TAB_STYLE = "arg_dataTab_style"
private const val ARG_EDIT_VIEW_STYLE = "arg_edit_view_style"

private const val ARG_GO_TO_SEARCH_STOCK = "arg_go_to_search_stock"
