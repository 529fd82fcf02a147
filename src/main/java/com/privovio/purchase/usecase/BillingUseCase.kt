/*
 * The contract for buying through the store. A caller starts the connection and watches
 * connectionEventFlow, then checks isReadyToPurchase and purchases or recovers. Each suspend call
 * hands its outcome back as a Result.
 */
package com.privovio.purchase.usecase

import android.app.Activity
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.service.common.Authorization
import com.privovio.purchase.model.data.ConnectionEvent
import com.privovio.purchase.model.product.Product
import kotlinx.coroutines.flow.Flow

/**
 * 商店的商品（recoverPurchase 所回復的商品）
 */
typealias StoreProduct = Product

/**
 * 向商店購買商品、向後台驗證收據並取得會員最新的授權狀態
 */
interface BillingUseCase {
    /**
     * 與商店連線的狀態
     */
    val connectionEventFlow: Flow<ConnectionEvent>

    /**
     * 連線商店；購買與回復都需要先連線
     */
    fun startConnection(activity: Activity)

    /**
     * Ends the connection that startConnection opened. connectionEventFlow then reports the
     * disconnect.
     */
    fun endConnection()

    /**
     * 後台是否已為 [companyCode] 開放購買
     */
    suspend fun isReadyToPurchase(memberApiParam: MemberApiParam, companyCode: Int): Result<Boolean>

    /**
     * 購買 [product] 並寄驗收據，回傳最新的授權狀態
     */
    suspend fun purchase(
        activity: Activity,
        memberApiParam: MemberApiParam,
        companyCode: Int,
        product: Product
    ): Result<Authorization>

    /**
     * 將商店上已擁有的 [list] 訂閱收據送後台回復，回傳最新的授權狀態
     */
    suspend fun recoverPurchase(memberApiParam: MemberApiParam, list: List<StoreProduct>): Result<Authorization>
}
