package com.privovio.kotlinbackendlib.Variable

/**
 * The original article that a retweet carries, with the same fields as any article.
 */
typealias RetweetOriginalArticle = Article
