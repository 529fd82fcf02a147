package android.liqi.com.library.cmoney.client.network
