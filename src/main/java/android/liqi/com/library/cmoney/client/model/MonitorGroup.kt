/*
 * Gson-mapped condition list whose property is nullable, so readers must handle null.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MonitorGroup(@SerializedName("ConditionList") var content: ArrayList<MonitorCondition>? = arrayListOf())
