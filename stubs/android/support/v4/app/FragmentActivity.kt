// Stands for the support library's FragmentActivity (com.android.support is not served), the base
// of the Facebook SDK's FacebookActivity, which its LoginManager names; it is androidx's.
package android.support.v4.app

open class FragmentActivity : androidx.fragment.app.FragmentActivity()
