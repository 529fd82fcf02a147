/*
 * Sealed hierarchy of page-shown analytics events, where Course is the only Page case defined.
 */
package com.privovio.community.analytics

/**
 * What a page reports when it has been shown: which page, and whether the member is a pro user.
 */
sealed class CommunityTimeEvent {
    sealed class Page(val isProUser: Boolean) : CommunityTimeEvent() {
        class Course(isProUser: Boolean) : Page(isProUser)
    }
}
