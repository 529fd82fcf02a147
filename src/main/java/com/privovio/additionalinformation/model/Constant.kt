/*
 * Shared default delay and time-out values for subscriber checks and cancellation handling.
 */
package com.privovio.additionalinformation.model

const val SUBSCRIBER_CHECK_DEFAULT_DELAY_TIME = 50L

const val SUBSCRIBER_CHECK_DEFAULT_TIME_OUT = 60L * 1000

const val ON_CANCEL_DEFAULT_DELAY_TIME = 60L * 1000
