package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable

import com.privovio.kotlinbackendlib.Variable.Article

/**
 * 看多或看空: the same bull/bear values as a stock tag (Bull 1, Bear -1).
 */
typealias ForecastValue = Article.StockTag.BullBearType
