/*
 * Registers the after-market service, the two repositories that depend on it, and RedirectLink
 * into the Koin module it is given.
 */
package cmoney.com.boringchan.koin

import org.koin.core.module.Module

object RepositoryModuleDefinitions : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // [CMoneyApp] level single instance; every bean is unqualified.

        module.single(definition = RealTimeAfterMarketServiceDefinition)

        // factory: every request builds a new TopFiveRepository, while each one receives the
        // shared single RealTimeAfterMarketServiceCase.
        module.factory(definition = TopFiveRepositoryDefinition)

        module.single(definition = DtnoRepositoryDefinition)

        module.single(definition = RedirectLinkDefinition)
    }
}
