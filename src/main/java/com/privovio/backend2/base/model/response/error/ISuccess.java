/*
 * Lets a generic caller judge any reply by its code, message and success test, as
 * CellphoneWebImpl.call does.
 */
package com.privovio.backend2.base.model.response.error;

/**
 * A body that reports success with its own response code. Written in Java so that Kotlin callers
 * can read the getters as properties (errorCode, isResponseSuccess) as well as call them.
 */
public interface ISuccess {
    int getErrorCode();

    String getErrorMessage();

    boolean isResponseSuccess();
}
