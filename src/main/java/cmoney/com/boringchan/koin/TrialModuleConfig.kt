/*
 * Module configurer whose body is empty, so applying it registers nothing.
 */
package cmoney.com.boringchan.koin

import org.koin.core.module.Module

object TrialModuleConfig : Function1<Module, Unit> {
    override fun invoke(module: Module) {
    }
}
