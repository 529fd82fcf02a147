/*
 * Lets a getOtherQuery request take its filter value at the time it is sent.
 */
package com.privovio.backend2.additioninformationrevisit.service.api.getotherquery

/**
 * Supplies the value of a getOtherQuery request, as a JSON string.
 */
interface IGetOtherQueryValue {
    fun getValue(): String
}
