// Stand-in for the Dynamic Links service of Google Play services, which the served firebase-dynamic-links
// asks for every lookup (absent here): registered in the manifest as the FirebaseDynamicLinks component in
// place of the served registrar. A dynamic link's deep link is its `link` parameter; a link the user opened
// (open) is kept until the app reads it, as Play services keeps it.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar

class StandInDynamicLinks : FirebaseDynamicLinks() {
    /** The intent's own link, else the link the user last opened for the app (once), else no data. */
    override fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData> =
        Tasks.forResult(data(intent.data) ?: synchronized(Companion) { opened.also { opened = null } }?.let(::data))

    /** A dynamic link's deep link; no data for any other URL. */
    override fun getDynamicLink(uri: Uri): Task<PendingDynamicLinkData> = Tasks.forResult(data(uri))

    /**
     * Throws here, whereas the real FirebaseDynamicLinks returns a DynamicLink.Builder for
     * building links.
     */
    override fun createDynamicLink(): DynamicLink.Builder = throw UnsupportedOperationException("no link is made here")

    private fun data(uri: Uri?): PendingDynamicLinkData? =
        uri?.getQueryParameter("link")?.let { object : PendingDynamicLinkData(it, 0, System.currentTimeMillis(), null) {} }

    companion object {
        private var opened: Uri? = null

        /** The user opens [link] for the app, as a tap on it would: kept until the app reads it. */
        fun open(link: Uri) = synchronized(this) { opened = link }
    }
}

/** The manifest's FirebaseDynamicLinks component: the stand-in. */
class StandInDynamicLinksRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> =
        listOf(Component.builder(FirebaseDynamicLinks::class.java).factory { StandInDynamicLinks() }.build())
}
