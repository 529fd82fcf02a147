package com.privovio.backend2.cellphone.service.api

/**
 * A phone number as the server takes it: the country code (e.g. "886") apart from the number.
 */
data class CellphoneParam(
    val countryCode: String,
    val cellphone: String
)
