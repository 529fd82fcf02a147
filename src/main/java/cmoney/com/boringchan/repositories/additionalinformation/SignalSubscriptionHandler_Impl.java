/*
 * Supplies the base signal handler with two lookup tables, and both hold Signal only. The
 * "ISignal" data type maps to the Signal class, and the Signal class maps to
 * ISignalParser_Signal_Impl. Everything else, including the web socket provider, the DAOs, the
 * JSON parser and the dispatchers, goes straight to the base constructor. Each table is created
 * lazily under double-checked locking on this and then reused.
 */
package cmoney.com.boringchan.repositories.additionalinformation;

import com.privovio.additionalinformation.model.datamanager.BaseDataManager;
import com.privovio.additionalinformation.model.datamanager.ISignalParser;
import com.privovio.additionalinformation.model.datamanager.MultipleDataManager;
import com.privovio.additionalinformation.model.json.JsonParser;
import com.privovio.additionalinformation.model.local.AdditionDao;
import com.privovio.additionalinformation.model.local.StrategyDao;
import com.privovio.additionalinformation.model.remote.IWebSocketProvider;
import com.privovio.additionalinformation.model.subscription.SignalSubscriptionHandler;
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration;
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb;
import com.privovio.backend2.base.model.request.MemberApiParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SignalSubscriptionHandler_Impl extends SignalSubscriptionHandler {
  private volatile Map<String, KClass<?>> _dataTypeToKClassMap;

  private volatile Map<KClass<?>, ISignalParser> _signalParserMap;

  public SignalSubscriptionHandler_Impl(IWebSocketProvider webSocketProvider,
      AdditionalInformationRevisitWeb webImpl, MemberApiParam apiParam,
      Map<KClass<?>, SubscriptionConfiguration> kClassToConfigurationMap,
      Map<KClass<?>, BaseDataManager> eventDataManagerMap, StrategyDao strategyDao,
      AdditionDao additionDao,
      Map<KClass<?>, MultipleDataManager.Factory> multiDataManagerFactoryMap, JsonParser jsonParser,
      CoroutineDispatcher operatorDispatcher, CoroutineDispatcher ioDispatcher) {
    // BoringSignalManager_Impl passes its own configuration and event data manager maps here, so
    // this handler works on the same instances as the manager.
    super(webSocketProvider, webImpl, apiParam, kClassToConfigurationMap, eventDataManagerMap, strategyDao, additionDao, multiDataManagerFactoryMap, jsonParser, operatorDispatcher, ioDispatcher);
  }

  @Override
  public Map<String, KClass<?>> getDataTypeToKClassMap() {
    if (_dataTypeToKClassMap != null) {
      return _dataTypeToKClassMap;
    }
    synchronized(this) {
      // The inner null check stops two threads that both saw null outside the lock from each
      // building a map.
      if(_dataTypeToKClassMap == null) {
        _dataTypeToKClassMap = new ConcurrentHashMap<>();
        // To add another data type here, the same string must also appear in
        // BoringSignalManager_Impl's type name and configuration maps; "ISignal" is the key used
        // there.
        _dataTypeToKClassMap.put("ISignal", JvmClassMappingKt.getKotlinClass(Signal.class));
      }
      return _dataTypeToKClassMap;
    }
  }

  @Override
  public Map<KClass<?>, ISignalParser> getSignalParserMap() {
    if (_signalParserMap != null) {
      return _signalParserMap;
    }
    synchronized(this) {
      if(_signalParserMap == null) {
        _signalParserMap = new ConcurrentHashMap<>();
        // A lookup for Signal yields ISignalParser_Signal_Impl, whose raw list follows the slot
        // order of IDataParser_Signal_Impl.parse. Any other class gets null from
        // ConcurrentHashMap.get.
        _signalParserMap.put(JvmClassMappingKt.getKotlinClass(Signal.class), new ISignalParser_Signal_Impl());
      }
      return _signalParserMap;
    }
  }
}
