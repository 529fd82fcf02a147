/*
 * Koin modules that wire the custom-group feature: view models take runtime parameters when
 * resolved and build their own API and provider objects, while the other modules hold shared
 * singletons. Each view-model resolution wraps the shared CustomGroupWeb in a new CustomGroupApi
 * and CustomGroupProvider, so providers are not shared between view models. The database singleton
 * reads SharedPreferencesManager, which needs the named Gson, so the base module has to be loaded
 * whenever the database module is.
 */
package com.privovio.cunstomgroup.di

import androidx.room.Room
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.customgroup.service.CustomGroupWeb
import com.privovio.backend2.mobileocean.service.MobileOceanWeb
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWeb
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.group.ICustomGroupApi
import com.privovio.cunstomgroup.model.group.ICustomGroupProvider
import com.privovio.cunstomgroup.model.keynamemap.GetKeyNameMap
import com.privovio.cunstomgroup.model.search.ISearchProvider
import com.privovio.cunstomgroup.model.search.room.SearchHistoryDataBase
import com.privovio.cunstomgroup.model.search.room.SearchMigrate1To2
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.model.shared.SharedPreferencesManager
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.cunstomgroup.viewmodel.SearchViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Qualifier that keeps this Gson apart from any unnamed Gson binding; both the preferences manager
 * and GetKeyNameMap ask for it by this name.
 */
internal val CUSTOM_GROUP_GSON_NAME = named("custom_group_gson_name")

val customGroupViewModelModules = module {

    // CustomGroupOperationViewModel
    viewModel { (memberApiParam: MemberApiParam, stockSourceType: StockSourceType) ->

        val api: ICustomGroupApi = CustomGroupApi(
            apiParam = memberApiParam,
            apiImpl = get<CustomGroupWeb>()
        )

        // The provider talks to the backend only through the API wrapper built just above, which
        // carries this member's parameters.
        val provider: ICustomGroupProvider = CustomGroupProvider(
            apiImpl = api
        )

        // Resolves the singleton from customGroupModelModule, so every operation view model shares
        // one GetKeyNameMap.
        val getKeyNameMap = get<GetKeyNameMap>()

        CustomGroupOperationViewModel(
            apiParam = memberApiParam,
            operationProvider = provider,
            getKeyNameMap = getKeyNameMap,
            sourceType = stockSourceType
        )
    }

    //SearchViewModel
    viewModel { (memberApiParam: MemberApiParam, getISearchProvider: (SearchHistoryDataBase, CoroutineDispatcher) -> ISearchProvider, stockSourceType: StockSourceType) ->
        val sharedPreferencesManager: SharedPreferencesManager = get<SharedPreferencesManager>()

        val mobileOceanWeb: MobileOceanWeb = get<MobileOceanWeb>()
        val customGroupWeb: CustomGroupWeb = get<CustomGroupWeb>()

        val customAPI: ICustomGroupApi = CustomGroupApi(
            apiParam = memberApiParam,
            apiImpl = customGroupWeb
        )
        val provider: ICustomGroupProvider = CustomGroupProvider(
            apiImpl = customAPI
        )
        // The guid is passed as a Koin parameter, but the database is a single, so only the first
        // resolution's guid reaches the open callback; later calls get that same instance whatever
        // guid they pass.
        val database = get<SearchHistoryDataBase>(parameters = { parametersOf(memberApiParam.guid) })

        SearchViewModel(
            sharedPreferencesManager = sharedPreferencesManager,
            oceanImpl = mobileOceanWeb,
            operationProvider = provider,
            getISearchProvider = getISearchProvider,
            database = database,
            stockSourceType = stockSourceType
        )
    }
}

val customGroupModelModule = module {

    // GetKeyNameMap
    single {
        val gson = get<Gson>(qualifier = CUSTOM_GROUP_GSON_NAME)
        val realTimeAfterMarketWeb = get<RealTimeAfterMarketWeb>()

        GetKeyNameMap(
            gson = gson,
            apiImpl = realTimeAfterMarketWeb
        )
    }
}

val customGroupBaseModule = module {

    // SharedPreferencesManager
    single {
        // Uses the lenient, null-serializing Gson defined below rather than any default Gson.
        val gson = get<Gson>(qualifier = CUSTOM_GROUP_GSON_NAME)
        // androidContext() throws unless the Android context was registered when Koin was started.
        SharedPreferencesManager(androidContext(), gson)
    }

    // Gson
    single(CUSTOM_GROUP_GSON_NAME) {
        // setLenient accepts loosely formed JSON such as unquoted names, and serializeNulls writes
        // null fields out explicitly instead of dropping them.
        GsonBuilder()
            .setLenient()
            .serializeNulls()
            .create()
    }
}

val customGroupDatabaseModule = module {

    // SearchHistoryDataBase
    single { (guid: String) ->
        val sharedPreferencesManager = get<SharedPreferencesManager>()
        // valueOf throws IllegalArgumentException if the stored string is not exactly the name of
        // a StockSourceType constant.
        val type = StockSourceType.valueOf(sharedPreferencesManager.stockSourceType)
        // An upgrade from version 1 to 2 keeps data through SearchMigrate1To2; any other version
        // change with no migration drops and recreates the tables.
        Room.databaseBuilder(
            androidContext(),
            SearchHistoryDataBase::class.java,
            "search_history_database"
        )
            .addCallback(
                SearchHistoryDataBase.SearchDatabaseOpenCallback(guid, type)
            )
            .addMigrations(SearchMigrate1To2())
            .fallbackToDestructiveMigration()
            .build()
    }

}
