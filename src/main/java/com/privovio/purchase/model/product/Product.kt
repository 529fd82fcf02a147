/*
 * A store product's SKU and its type. The type chooses between the SUBS and INAPP store queries.
 */
package com.privovio.purchase.model.product

/**
 * 商店商品：[id] 為商店上的商品識別碼（SKU）
 */
class Product(
    productId: String,
    val type: ProductType
) {
    val id: String = productId
}

/**
 * 商品類型：訂閱型、消耗型道具、非消耗型道具
 */
enum class ProductType {
    Subscription,
    Consumable,
    NonConsumable
}
