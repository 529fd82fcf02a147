/*
 * Adds all of the app's view model definitions to one Koin module in a single call, with one
 * viewModel registration per screen. Because the object is a Function1<Module, Unit>, it can be
 * invoked with a module to fill it, keeping the full list of registrations in one place instead of
 * spread across screens.
 */
package cmoney.com.boringchan.koin

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Registers the app's view models; each is built by its definition object, with the parameters
 * its callers pass.
 */
object ViewModelModuleDefinitions : Function1<Module, Unit> {
    /**
     * Each definition object is handed to Koin's viewModel DSL as the factory, so no view model is
     * built here. Koin runs a definition when a screen requests that view model and keeps the
     * instance tied to the requesting owner's lifecycle.
     */
    override fun invoke(module: Module) {
        // The registrations are listed alphabetically, and each one stands alone for a different
        // view model type, so their order does not change what resolves. A new screen's view model
        // must be added here, or Koin cannot provide it when requested.
        module.viewModel(definition = BaseKlineChartViewModelDefinition)
        module.viewModel(definition = CloudMonitorNotificationDeleteViewModelDefinition)
        module.viewModel(definition = CommunityNotifiedViewModelDefinition)
        module.viewModel(definition = EditImageViewModelDefinition)
        module.viewModel(definition = GroupStockMainViewModelDefinition)
        module.viewModel(definition = LongConditionsFilterViewModelDefinition)
        module.viewModel(definition = LongPriceVolumeViewModelDefinition)
        module.viewModel(definition = MainFragmentViewModelDefinition)
        module.viewModel(definition = MonitorEditorViewModelDefinition)
        module.viewModel(definition = MonitorTabViewModelDefinition)
        module.viewModel(definition = MoreMainViewModelDefinition)
        module.viewModel(definition = NotificationTabCloudViewModelDefinition)
        module.viewModel(definition = PurchasingViewModelDefinition)
        module.viewModel(definition = SearchBrokerageViewModelDefinition)
        module.viewModel(definition = ShortConditionsFilterViewModelDefinition)
        module.viewModel(definition = ShortPriceVolumeViewModelDefinition)
        module.viewModel(definition = StockDetailViewModelDefinition)
        module.viewModel(definition = StrategyAskPriceViewModelDefinition)
        module.viewModel(definition = StrategyBidPriceViewModelDefinition)
        module.viewModel(definition = StrategyBreakHighOrLowViewModelDefinition)
        module.viewModel(definition = StrategyBrokerageViewModelDefinition)
        module.viewModel(definition = StrategyDealQuantityViewModelDefinition)
        module.viewModel(definition = StrategyDealerViewModelDefinition)
        module.viewModel(definition = StrategyForeignViewModelDefinition)
        module.viewModel(definition = StrategyInvestmentViewModelDefinition)
        module.viewModel(definition = StrategyMainForceViewModelDefinition)
        module.viewModel(definition = StrategyTotalPriceViewModelDefinition)
        module.viewModel(definition = SubscriptionBillingViewModelDefinition)
        module.viewModel(definition = TopFiveViewModelDefinition)
        module.viewModel(definition = TrialQuotaViewModelDefinition)
        module.viewModel(definition = TutorialViewModelDefinition)
    }
}
