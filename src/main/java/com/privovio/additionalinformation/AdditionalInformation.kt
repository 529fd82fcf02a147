/*
 * Static entry points: managerBuilder forwards its arguments to the
 * AdditionalInformationManager.Builder constructor, and getGeneratedImplementation derives a class
 * name from another class plus a suffix and instantiates that class reflectively.
 */
package com.privovio.additionalinformation

import android.content.Context
import com.privovio.backend2.base.model.request.MemberApiParam

/**
 * The private constructor means only the companion functions are used.
 */
class AdditionalInformation private constructor() {

    companion object {

        @JvmStatic
        fun <T : AdditionalInformationManager> managerBuilder(
            context: Context,
            klass: Class<T>,
            apiParam: MemberApiParam
        ): AdditionalInformationManager.Builder<T> {
            return AdditionalInformationManager.Builder(
                context,
                klass,
                apiParam
            )
        }

        /**
         * Example: for klass com.a.Outer.Inner and suffix _Impl, the package prefix is stripped to
         * Outer.Inner, dots become underscores, and com.a.Outer_Inner_Impl is loaded; a class in
         * the default package keeps its whole canonical name.
         */
        @Suppress("UNCHECKED_CAST")
        internal fun <T, C> getGeneratedImplementation(klass: Class<C>, suffix: String): T {
            val aPackage = klass.getPackage()?.name ?: ""
            val name: String = klass.canonicalName ?: ""
            val fullPackage = if (aPackage.isEmpty()) {
                name
            } else {
                name.substring(aPackage.length + 1)
            }
            val mapped = fullPackage.replace('.', '_') + suffix
            try {
                val fullClassName = if (aPackage.isEmpty()) mapped else "$aPackage.$mapped"
                val finalClass = Class.forName(fullClassName)
                // The loaded class needs an accessible no-argument constructor; the cast to T is
                // unchecked, so a type mismatch shows up only where the caller uses the result.
                return finalClass.newInstance() as T
            } catch (e: ClassNotFoundException) {
                throw RuntimeException(
                    "cannot find implementation for " + klass.canonicalName + ". " + mapped + " does not exist"
                )
            } catch (e: IllegalAccessException) {
                throw RuntimeException(
                    "Cannot access the constructor"
                            + klass.canonicalName
                )
            } catch (e: InstantiationException) {
                throw RuntimeException(
                    "Failed to create an instance of "
                            + klass.canonicalName
                )
            }

        }
    }
}
