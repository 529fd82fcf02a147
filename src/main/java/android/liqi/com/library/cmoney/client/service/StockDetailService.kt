/*
 * Keeps one shared poller that follows the stock detail of a single target code and publishes each
 * fetched SymbolStockDetail on instantDataChannel. connectChannel sets the target and starts a
 * chain. Each successful reply becomes the request for the next poll until a reply reports the
 * market closed. A failure resends the same request. Every reply is checked against isConnect and
 * currentTargetCode, so disconnecting or switching targets makes older chains end at their next
 * reply. getDetail is a one-off fetch outside the chain.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.manager.SharedManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class StockDetailService private constructor() : SharedManager.SharedProtocol
{
    companion object
    {
        val instance: StockDetailService
            get()
            {
                if (privateInstance == null)
                {
                    privateInstance = StockDetailService()
                    SharedManager.instance.sharedInstances.add(privateInstance!!)
                }

                return privateInstance!!
            }

        private var privateInstance: StockDetailService? = null
    }

    internal var isConnect = false
    // A reply whose code differs from this is ignored, which ends the chain for a previous target.
    internal var currentTargetCode = ""

    val instantDataChannel = PublishSubject.create<SymbolStockDetail>()!!

    private val disposables = CompositeDisposable()

    fun connectChannel(code: String)
    {
        isConnect = true
        currentTargetCode = code
        pollingData(SymbolStockDetail(code))
    }

    fun disconnectChannel()
    {
        disposables.clear()
        isConnect = false
    }

    // The returned Observable is not added to disposables, so the caller owns its subscription.
    fun getDetail(code: String): Observable<Result<SymbolStockDetail, FuelError>>
    {
        val request = SymbolStockDetail(code)
        return MobileService.getInstance().getSymbolStockDetail(
            request,
            UserService.instance.guid,
            UserService.instance.authToken
        )
    }

    internal fun pollingData(stockDetail: SymbolStockDetail)
    {
        MobileService.getInstance().getSymbolStockDetail(
            stockDetail,
            UserService.instance.guid,
            UserService.instance.authToken
        ).subscribe { result ->

            result
                .success { detail ->
                    if (!isConnect) return@success
                    if (detail.code != currentTargetCode) return@success

                    instantDataChannel.onNext(detail)

                    // The reply itself is sent as the next request.
                    if (!detail.isCloseMarket)
                    {
                        pollingData(detail)
                    }
                }
            result.failure {
                    if (!isConnect) return@failure
                    if (stockDetail.code != currentTargetCode) return@failure

                    // A failure retries with the same request for as long as the target is
                    // unchanged, with no count.
                    pollingData(stockDetail)
                }
        }.addTo(disposables)
    }

    // Disposes the running polls and forgets the instance so the next access builds and registers
    // a new one.
    override fun clear()
    {
        disposables.clear()
        privateInstance = null
    }
}
