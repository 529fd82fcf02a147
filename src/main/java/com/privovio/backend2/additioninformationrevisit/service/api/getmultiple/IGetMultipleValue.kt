/*
 * Lets a getMultiple request take its value from the caller at the time it is sent.
 */
package com.privovio.backend2.additioninformationrevisit.service.api.getmultiple

/**
 * Supplies the value of a getMultiple request, as a JSON string.
 */
interface IGetMultipleValue {
    fun getValue(): String
}
