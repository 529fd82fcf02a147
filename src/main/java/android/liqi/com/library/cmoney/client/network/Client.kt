/*
 * Holds one shared BasicClient, created on first access to instance.
 */
package android.liqi.com.library.cmoney.client.network

class Client private constructor()  : BasicClient() {

    companion object {
        val instance: Client by lazy { Client() }
    }
}
