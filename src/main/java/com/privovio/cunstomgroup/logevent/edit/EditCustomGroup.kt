/*
 * Builds analytics events for the custom stock group edit page. Each companion factory creates one
 * event that carries a fixed action string under the "action" parameter. Construction itself
 * stores that parameter and writes a debug log line. getName returns one page event name, so these
 * events differ only by their action value.
 */
package com.privovio.cunstomgroup.logevent.edit

import android.util.Log
import com.privovio.android_analytics.Event

/**
 * 自選股分類編輯頁
 */
open class EditCustomGroup(action:String): Event() {

    /**
     * The action constants are private, so outside code uses these factories to get a known
     * action; the public constructor still accepts any string.
     */
    companion object {
        //事件List
        private const val eventName = "EditCustomGroupPage"

        //參數List
        private const val actionParameter = "action"

        //事件參數 pageIn
        private const val PAGE_IN = "page_in"
        //事件參數 CLICK_EDIT_STOCK_LIST
        private const val CLICK_EDIT_STOCK_LIST = "click_edit_stock"
        //事件參數 CLICK_EDIT_GROUP
        private const val CLICK_EDIT_GROUP = "click_edit_group"
        //事件參數 CLICK_ADD_STOCK
        private const val CLICK_ADD_STOCK = "click_add_stock"
        //事件參數 CLICK_ADD_GROUP
        private const val CLICK_ADD_GROUP = "click_add_group"
        //事件參數 DELETE_STOCK_SUCCESS
        private const val DELETE_STOCK_SUCCESS = "delete_stock_success"
        //事件參數 SORT_STOCK_SUCCESS
        private const val SORT_STOCK_SUCCESS = "sort_stock_success"
        //事件參數 ADD_GROUP_SUCCESS
        private const val ADD_GROUP_SUCCESS = "add_group_success"
        //事件參數 RENAME_GROUP_SUCCESS
        private const val RENAME_GROUP_SUCCESS = "rename_group_success"

        //事件參數 DELETE_GROUP_SUCCESS
        private const val DELETE_GROUP_SUCCESS = "delete_group_success"
        //事件參數 SORT_GROUP_SUCCESS
        private const val SORT_GROUP_SUCCESS = "sort_group_success"
        //事件參數 CLICK_MOVE_STOCK
        private const val CLICK_MOVE_STOCK = "click_move_stock"
        //事件參數 MOVE_STOCK_SUCCESS
        private const val MOVE_STOCK_SUCCESS = "move_stock_success"

        /**
         * Each factory returns a new instance and caches nothing, so every call logs once more.
         */
        fun pageIn(): EditCustomGroup {
            return EditCustomGroup(PAGE_IN)
        }

        fun clickEditStockList(): EditCustomGroup {
            return EditCustomGroup(CLICK_EDIT_STOCK_LIST)

        }

        fun clickEditGroup(): EditCustomGroup {
            return EditCustomGroup(CLICK_EDIT_GROUP)
        }

        fun clickAddStock(): EditCustomGroup {
            return EditCustomGroup(CLICK_ADD_STOCK)
        }

        fun clickAddGroup(): EditCustomGroup {
            return EditCustomGroup(CLICK_ADD_GROUP)
        }


        fun deleteStockSuccess(): EditCustomGroup {
            return EditCustomGroup(DELETE_STOCK_SUCCESS)

        }


        fun sortStockSuccess(): EditCustomGroup {
            return EditCustomGroup(SORT_STOCK_SUCCESS)
        }
        fun addGroupSuccess(): EditCustomGroup {
            return EditCustomGroup(ADD_GROUP_SUCCESS)
        }

        fun renameGroupSuccess(): EditCustomGroup {
            return EditCustomGroup(RENAME_GROUP_SUCCESS)
        }

        fun deleteGroupSuccess(): EditCustomGroup {
            return EditCustomGroup(DELETE_GROUP_SUCCESS)
        }

        fun sortGroupSuccess(): EditCustomGroup {
            return EditCustomGroup(SORT_GROUP_SUCCESS)
        }


        fun clickMoveStock(): EditCustomGroup {
            return EditCustomGroup(CLICK_MOVE_STOCK)

        }

        fun moveStockSuccess(): EditCustomGroup {
            return EditCustomGroup(MOVE_STOCK_SUCCESS)
        }
    }



    init {
        setParameters(actionParameter to action)
        // toString reads parameters, so it must run after setParameters; in the other order the
        // log would lack the action.
        Log.d("Flurry", toString())
    }


    /**
     * Every action shares this one event name; only the action parameter tells them apart.
     */
    override fun getName(): String {
        return eventName
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        for ((key, value) in parameters) {
            // Each key and value is cast to String; the only pair this class sets, action, is a
            // String.
            stringBuilder.append("${key as String}: ${value as String}")
        }
        // For example, pageIn gives a parameter part of "action: page_in", and the class name is
        // the runtime class, so a subclass shows its own name.
        return "${this.javaClass.name} 事件: $name 參數: $stringBuilder"
    }
}
