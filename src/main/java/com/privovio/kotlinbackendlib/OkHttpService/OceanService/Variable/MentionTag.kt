package com.privovio.kotlinbackendlib.OkHttpService.OceanService.Variable

import com.privovio.kotlinbackendlib.Variable.Article

/**
 * A stock tagged in an article, with its bull/bear view.
 */
typealias MentionTag = Article.StockTag
