// Stand-in for Firebase's firebase-dynamic-links-ktx (not served): the Firebase.dynamicLinks
// extension, handed on to the served FirebaseDynamicLinks.getInstance().
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

/** The FirebaseDynamicLinks instance of the default FirebaseApp. */
val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
