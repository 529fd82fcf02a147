package android.liqi.com.library.cmoney.client.model

/**
 * One row of the qualified list (IISRequest.DtNo.EMILY_QUALIFIED_LIST), in the order
 * GetEmilyQualifiedListRequest reads the cells: name (cell 0, also the map key), background image
 * name (cell 1) and introduction (cell 2).
 */
data class EmilyQualifiedItem(
        val name: String,
        val backgroundImgName: String,
        val introduction: String
)
