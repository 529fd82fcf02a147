package com.privovio.kotlinbackendlib.Variable

/**
 * One in-app product. The callers read none of its fields yet.
 */
class ProductInfo
