/*
 * Holds the process-wide backend domain in a mutable static field, which both the setter and
 * direct writes change.
 */
package com.privovio.backend2.base.model;

/**
 * The domain that the backend Retrofit (backendBaseModule) is built on. Set it before the first
 * service is created; it must end with a slash.
 */
public final class BackendHelper {
    public static String defaultDomainUrl = "http://localhost/";

    private BackendHelper() {
    }

    public static void setDefaultDomainUrl(String url) {
        defaultDomainUrl = url;
    }
}
