package cmoney.com.boringchan.utils.dynamiclink

/**
 * Names are written to parcels; keep them stable.
 */
enum class JumpEnum {
    // 基本頁面
    GO_MAIN,
    // 個股
    GO_STOCK,
    // 指數
    GO_INDEX,
    // 網頁
    GO_WEB_VIEW,
    // 外部網頁
    GO_EXTERNAL
}
