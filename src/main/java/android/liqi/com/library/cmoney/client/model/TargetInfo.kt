package android.liqi.com.library.cmoney.client.model

data class TargetInfo(
    var priceVolume: PriceVolume,
    var stockSignal: StockSignal,
    var basicInfo: BasicInfo,
    var updateMark: Boolean = false
) {
    /**
     * Read from priceVolume on every access, so the id follows whatever PriceVolume is currently
     * assigned.
     */
    val id
        get() = priceVolume.stockID
}
