/*
 * Passes every dependency unchanged to SimpleSubscriptionHandler and supplies one member of its
 * own: a lazily built map, shared across threads, from a data type name to its KClass. The map is
 * created once, on the first getDataTypeToKClassMap call, using double-checked locking.
 */
package cmoney.com.boringchan.repositories.additionalinformation;

import com.privovio.additionalinformation.model.datamanager.BaseDataManager;
import com.privovio.additionalinformation.model.json.JsonParser;
import com.privovio.additionalinformation.model.local.AdditionDao;
import com.privovio.additionalinformation.model.local.StrategyDao;
import com.privovio.additionalinformation.model.remote.IWebSocketProvider;
import com.privovio.additionalinformation.model.subscription.SimpleSubscriptionHandler;
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration;
import com.privovio.additionalinformation.model.vo.LiquidationSignal;
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb;
import com.privovio.backend2.base.model.request.MemberApiParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Handles the subscriptions that recover nothing (Recover.NON, DealWith.ALL) and adds the map that
 * turns a data type name into its Kotlin class.
 */
public final class SimpleSubscriptionHandler_Impl extends SimpleSubscriptionHandler {
  /**
   * volatile lets the unlocked read in getDataTypeToKClassMap see an assignment made by another
   * thread.
   */
  private volatile Map<String, KClass<?>> _dataTypeToKClassMap;

  public SimpleSubscriptionHandler_Impl(IWebSocketProvider webSocketProvider,
      AdditionalInformationRevisitWeb webImpl, MemberApiParam apiParam,
      Map<KClass<?>, SubscriptionConfiguration> kClassToConfigurationMap,
      Map<KClass<?>, BaseDataManager> eventDataManagerMap, StrategyDao strategyDao,
      AdditionDao additionDao, JsonParser jsonParser, CoroutineDispatcher operatorDispatcher,
      CoroutineDispatcher ioDispatcher) {
    super(webSocketProvider, webImpl, apiParam, kClassToConfigurationMap, eventDataManagerMap, strategyDao, additionDao, jsonParser, operatorDispatcher, ioDispatcher);
  }

  @Override
  public Map<String, KClass<?>> getDataTypeToKClassMap() {
    // Fast path: once the map is built, it is returned without taking the lock.
    if (_dataTypeToKClassMap != null) {
      return _dataTypeToKClassMap;
    }
    synchronized(this) {
      // Checked again under the lock, because another thread may have built the map while this one
      // waited; without this check a second map would replace the first.
      if(_dataTypeToKClassMap == null) {
        _dataTypeToKClassMap = new ConcurrentHashMap<>();
        // Only ILiquidationSignal goes to this handler (see BoringSignalManager_Impl's key pairs).
        _dataTypeToKClassMap.put("ILiquidationSignal", JvmClassMappingKt.getKotlinClass(LiquidationSignal.class));
      }
      // Every caller gets the same map instance.
      return _dataTypeToKClassMap;
    }
  }
}
