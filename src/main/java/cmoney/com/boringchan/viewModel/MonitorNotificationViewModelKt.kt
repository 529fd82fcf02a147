/*
 * These extension properties build display strings for a MonitorNotification, preferring
 * SymbolService's symbol data and otherwise cutting segments out of description.
 */
@file:JvmName("MonitorNotificationViewModelKt")

package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.MonitorNotification
import android.liqi.com.library.finance.service.SymbolService

/**
 * 取得股票資料名稱
 * @receiver MonitorNotification
 * @return String
 */
val MonitorNotification.displayTitle: String
    get() {
        val symbol = SymbolService.getSymbol(targetId)

        if (symbol != null) {
            return "${symbol.name}(${symbol.code})"
        }

        // With no symbol found, the title is the description's text before the first "，[".
        return description.split("，[").firstOrNull() ?: targetId
    }

/**
 * 取得顯示訊息
 * @receiver MonitorNotification
 * @return String
 */
val MonitorNotification.displayMessage: String
    get() {
        // Strategy ids up to 21 split on ")，" and others on ") , ". The text after the last
        // separator is kept.
        return if (strategyId <= 21) {
            description.split(")，").lastOrNull()
        }
        else {
            description.split(") , ").lastOrNull()
        } ?: description
    }
