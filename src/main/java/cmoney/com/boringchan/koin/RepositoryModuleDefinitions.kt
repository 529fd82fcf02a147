package cmoney.com.boringchan.koin

import cmoney.com.boringchan.repositories.DtnoRepository
import cmoney.com.boringchan.repositories.TopFiveRepository
import cmoney.com.boringchan.service.RealTimeAfterMarketServiceCase
import cmoney.com.boringchan.utils.dynamiclink.RedirectLink
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier

/**
 * Registers the repository-level beans; every one is unqualified, so each type may be declared
 * only once.
 */
object RepositoryModuleDefinitions : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // [CMoneyApp] level single instance
        val qualifier: Qualifier? = null

        // Single, so every repository resolving this service shares one instance.
        val definition = BeanDefinition<RealTimeAfterMarketServiceCase>(qualifier, qualifier, RealTimeAfterMarketServiceCase::class)
        definition.definition = RealTimeAfterMarketServiceDefinition
        definition.kind = Kind.Single
        // Both Options flags are false; this passes the same two flags to every definition in this
        // module.
        module.declareDefinition(definition, Options(false, false))

        val definition1 = BeanDefinition<TopFiveRepository>(qualifier, qualifier, TopFiveRepository::class)
        definition1.definition = TopFiveRepositoryDefinition
        // Factory, so each request builds a fresh TopFiveRepository, unlike the Single beans here.
        definition1.kind = Kind.Factory
        module.declareDefinition(definition1, Options(false, false))

        val definition2 = BeanDefinition<DtnoRepository>(qualifier, qualifier, DtnoRepository::class)
        definition2.definition = DtnoRepositoryDefinition
        definition2.kind = Kind.Single
        module.declareDefinition(definition2, Options(false, false))

        // Single here keeps the instance from getInstance(), so later lookups reuse it.
        val definition3 = BeanDefinition<RedirectLink>(qualifier, qualifier, RedirectLink::class)
        definition3.definition = RedirectLinkDefinition
        definition3.kind = Kind.Single
        module.declareDefinition(definition3, Options(false, false))
    }
}
