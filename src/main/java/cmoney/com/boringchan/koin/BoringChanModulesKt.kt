/*
 * Builds the Koin modules for the app: three modules filled by definition helpers, plus an
 * additional-information module. That module supplies the domain wrapper, a MemberApiParam built
 * from the signed-in user, and a scoped signal manager and repository. It also supplies a Retrofit
 * instance whose interceptor sends requests to the wrapper's HTTP address. The repository always
 * takes its manager from the scope with id MANAGER_SCOPE_ID and name MANAGER_SCOPE_NAME, so both
 * share one manager per scope instance.
 */
package cmoney.com.boringchan.koin

import android.liqi.com.library.cmoney.client.service.UserService
import cmoney.com.boringchan.repositories.additionalinformation.AdditionalV2DomainWrapper
import cmoney.com.boringchan.repositories.additionalinformation.BoringSignalManager
import cmoney.com.boringchan.repositories.additionalinformation.BoringSignalRepository
import cmoney.com.boringchan.repositories.additionalinformation.BoringSignalRepositoryImpl
import cmoney.com.boringchan.repositories.additionalinformation.SignalDataManagerFactory
import cmoney.com.boringchan.utils.Constant
import com.privovio.additionalinformation.AdditionalInformation
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.di.BACKEND2_GSON
import com.privovio.backend2.base.model.request.MemberApiParam
import com.google.gson.Gson
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Used with MANAGER_SCOPE_NAME in getOrCreateScope, so every repository resolves its manager from
 * this single scope instance, creating it on first use.
 */
const val MANAGER_SCOPE_ID = "test_manager_scope"

/**
 * Each module body is filled by a helper that receives the module DSL receiver and registers its
 * definitions on it.
 */
val viewModelModules = module {
    ViewModelModuleDefinitions(this)
}

val repositoryModules = module {
    RepositoryModuleDefinitions(this)
}

val trialModule = module {
    TrialModuleConfig(this)
}

/**
 * Qualifier of the scope that holds the manager and repository definitions below.
 */
val MANAGER_SCOPE_NAME = named("sample_manager_scope")
val SAMPLE_GSON_NAME = named("sample_gson_name")

val additionalInformationModule = module {
    // 提供 API 網址
    single { AdditionalV2DomainWrapper() }

    // 創建 MemberApiParam
    factory {
        // A factory runs again on each resolve, so every MemberApiParam reads the current token
        // and guid. If either is null, resolving fails with IllegalArgumentException.
        val appId = Constant.appID
        val authToken = UserService.instance.authToken ?: throw IllegalArgumentException()
        val guid = UserService.instance.guid ?: throw IllegalArgumentException()
        MemberApiParam(
            appId,
            guid,
            authToken,
        )
    }

    scope(MANAGER_SCOPE_NAME) {
        // 實現 BoringSignalManager
        scoped {
            // Built once per scope instance and reused while that scope lives. Its requests go to
            // the wrapper's wsUrl through the injected web implementation.
            val context = androidContext()
            AdditionalInformation
                .managerBuilder(
                    context,
                    BoringSignalManager::class.java,
                    get<MemberApiParam>()
                )
                .setRequest(get<AdditionalV2DomainWrapper>().wsUrl)
                .setWebImpl(get<AdditionalInformationRevisitWeb>())
                .addMultipleDataManagerFactory(SignalDataManagerFactory())
                .build()
        }

        scoped<BoringSignalRepository> {
            // Even when resolved from another scope instance with the same name, the repository
            // gets its manager from the MANAGER_SCOPE_ID instance.
            val scope: Scope = getKoin().getOrCreateScope(MANAGER_SCOPE_ID, MANAGER_SCOPE_NAME)
            return@scoped BoringSignalRepositoryImpl(scope.get<BoringSignalManager>())
        }
    }

    // 實現 Retrofit (replaces the one of backendBaseModule, which App loads first)
    single(override = true) {
        // Both cleartext and compatible TLS specs are allowed, so the wrapper's address can be
        // either http or https.
        Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .connectionSpecs(
                        listOf(
                            ConnectionSpec.CLEARTEXT,
                            ConnectionSpec.COMPATIBLE_TLS,
                        )
                    )
                    // 修改 url 為我們自行設定的 Url
                    .addInterceptor { chain ->
                        var request = chain.request()
                        // The wrapper is looked up again on every request rather than captured
                        // when the client is built.
                        val wsHttpUrl = this@single.getKoin()
                            .get<AdditionalV2DomainWrapper>()
                            .wsHttpUrl

                        // 我們的網域不需要切換
                        if (wsHttpUrl != "https://api.vendor.example/") {
                            val newUrl = wsHttpUrl.toHttpUrl()
                            val url = request.url.newBuilder()
                                .scheme(newUrl.scheme)
                                .host(newUrl.host)
                                .port(newUrl.port)
                                .build()

                            request =
                                request.newBuilder().url(url).build()
                        }
                        // The logging interceptor is added after this one, so it logs the
                        // rewritten request along with full bodies.
                        chain.proceed(request)
                    }
                    .addInterceptor(
                        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
                    )
                    .build()
            )
            .baseUrl(get<AdditionalV2DomainWrapper>().wsHttpUrl)
            .addConverterFactory(
                GsonConverterFactory.create(
                    get<Gson>(
                        BACKEND2_GSON
                    )
                )
            )
            .build()
    }
}
