/*
 * Fills in the tables a BoringSignalManager needs for two message classes, Signal and
 * LiquidationSignal. Each table is built once, on first use, with double-checked locking on this.
 * Key pairs link the classes to handlers: Signal uses (SIGNAL, MULTIPLE) and reaches
 * SignalSubscriptionHandler_Impl, and LiquidationSignal uses (NON, ALL) and reaches
 * SimpleSubscriptionHandler_Impl. The type name strings, the configurations and the dependency
 * tables (LiquidationSignal needs Signal, and Signal is referenced by LiquidationSignal) are keyed
 * by the same classes. Both handlers receive the configuration and event data manager maps held
 * here, so the manager and the handlers share that state.
 */
package cmoney.com.boringchan.repositories.additionalinformation;

import com.privovio.additionalinformation.Information;
import com.privovio.additionalinformation.model.datamanager.BaseDataManager;
import com.privovio.additionalinformation.model.local.CacheStrategy;
import com.privovio.additionalinformation.model.subscription.BufferSetting;
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration;
import com.privovio.additionalinformation.model.subscription.SubscriptionHandlerBase;
import com.privovio.additionalinformation.model.vo.IDataParser_LiquidationSignal_Impl;
import com.privovio.additionalinformation.model.vo.IGetTarget_LiquidationSignal_Impl;
import com.privovio.additionalinformation.model.vo.ISubscribeChannel_LiquidationSignal_Impl;
import com.privovio.additionalinformation.model.vo.LiquidationSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class BoringSignalManager_Impl extends BoringSignalManager {
    /**
     * Each volatile field below stays null until its getter first runs and is then set once. Being
     * volatile lets the unlocked null check in each getter see a value that another thread stored
     * inside the lock.
     */
    private volatile Map<KClass<?>, BaseDataManager> _eventDataManagerMap;

    private volatile SignalSubscriptionHandler_Impl _signalSubscriptionHandler;

    private volatile SimpleSubscriptionHandler_Impl _simpleSubscriptionHandler;

    private volatile Map<Pair<Information.Recover, Information.DealWith>, SubscriptionHandlerBase> _subscriptionHandlerMap;

    private volatile Map<KClass<?>, Pair<Information.Recover, Information.DealWith>> _kClassToKeyPairMap;

    private volatile Map<String, List<KClass<?>>> _typeNameToKClassesMap;

    private volatile Map<KClass<?>, List<KClass<?>>> _kClassToNeedKClassesMap;

    private volatile Map<KClass<?>, SubscriptionConfiguration> _kClassToConfigurationMap;

    private volatile Map<KClass<?>, List<KClass<?>>> _kClassToReferencesMap;

    @Override
    protected Map<KClass<?>, BaseDataManager> getEventDataManagerMap() {
        // This is the fast path, taken without locking once the map exists, so only the first
        // calls compete for the lock.
        if (_eventDataManagerMap != null) {
            return _eventDataManagerMap;
        }
        synchronized(this) {
            // The check is repeated under the lock so that two threads that both saw null do not
            // each create a map and end up holding different instances.
            if (_eventDataManagerMap == null) {
                // The map starts empty and nothing here adds entries to it; both handlers receive
                // this very instance.
                _eventDataManagerMap = new ConcurrentHashMap<>();
            }
            return _eventDataManagerMap;
        }
    }

    SignalSubscriptionHandler_Impl getSignalSubscriptionHandler() {
        if (_signalSubscriptionHandler != null) {
            return _signalSubscriptionHandler;
        }
        synchronized(this) {
            if (_signalSubscriptionHandler == null) {
                // The arguments come from base-class getters plus this class's own configuration
                // and event maps. Calling those getters inside the lock enters synchronized(this)
                // again, which Java allows because monitors are reentrant.
                _signalSubscriptionHandler = new SignalSubscriptionHandler_Impl(getWebSocketProvider(), getWebImpl(), getApiParam(), getKClassToConfigurationMap(), getEventDataManagerMap(), getDatabase().strategyDao(), getDatabase().additionDao(), getMultiDataManagerFactoryMap(), getJsonParser(), getOperatorDispatcher(), getIoDispatcher());
            }
            return _signalSubscriptionHandler;
        }
    }

    SimpleSubscriptionHandler_Impl getSimpleSubscriptionHandler() {
        if (_simpleSubscriptionHandler != null) {
            return _simpleSubscriptionHandler;
        }
        synchronized(this) {
            if (_simpleSubscriptionHandler == null) {
                // Takes the same arguments as the signal handler except the multi data manager
                // factory map, which this handler's constructor does not accept.
                _simpleSubscriptionHandler = new SimpleSubscriptionHandler_Impl(getWebSocketProvider(), getWebImpl(), getApiParam(), getKClassToConfigurationMap(), getEventDataManagerMap(), getDatabase().strategyDao(), getDatabase().additionDao(), getJsonParser(), getOperatorDispatcher(), getIoDispatcher());
            }
            return _simpleSubscriptionHandler;
        }
    }

    @Override
    protected Map<Pair<Information.Recover, Information.DealWith>, SubscriptionHandlerBase> getSubscriptionHandlerMap(
            ) {
        if (_subscriptionHandlerMap != null) {
            return _subscriptionHandlerMap;
        }
        synchronized(this) {
            if (_subscriptionHandlerMap == null) {
                _subscriptionHandlerMap = new ConcurrentHashMap<>();
                // These two keys must stay equal to the pairs in getKClassToKeyPairMap, or a
                // class's pair would find no handler. For example, Signal maps to (SIGNAL,
                // MULTIPLE), which leads to getSignalSubscriptionHandler().
                _subscriptionHandlerMap.put(new Pair<>(Information.Recover.SIGNAL, Information.DealWith.MULTIPLE), getSignalSubscriptionHandler());
                _subscriptionHandlerMap.put(new Pair<>(Information.Recover.NON, Information.DealWith.ALL), getSimpleSubscriptionHandler());
            }
            return _subscriptionHandlerMap;
        }
    }

    @Override
    protected Map<KClass<?>, Pair<Information.Recover, Information.DealWith>> getKClassToKeyPairMap(
            ) {
        if (_kClassToKeyPairMap != null) {
            return _kClassToKeyPairMap;
        }
        synchronized(this) {
            if (_kClassToKeyPairMap == null) {
                _kClassToKeyPairMap = new ConcurrentHashMap<>();
                _kClassToKeyPairMap.put(JvmClassMappingKt.getKotlinClass(Signal.class), new Pair<>(Information.Recover.SIGNAL, Information.DealWith.MULTIPLE));
                // kotlin.Pair compares by value, so the new Pair objects here match the separate
                // Pair objects used as keys in the handler map.
                _kClassToKeyPairMap.put(JvmClassMappingKt.getKotlinClass(LiquidationSignal.class), new Pair<>(Information.Recover.NON, Information.DealWith.ALL));
            }
            return _kClassToKeyPairMap;
        }
    }

    @Override
    protected Map<String, List<KClass<?>>> getTypeNameToKClassesMap() {
        if (_typeNameToKClassesMap != null) {
            return _typeNameToKClassesMap;
        }
        synchronized(this) {
            if (_typeNameToKClassesMap == null) {
                _typeNameToKClassesMap = new ConcurrentHashMap<>();
                final List<KClass<?>> _tmpList;
                _tmpList = new ArrayList<>(1);
                _tmpList.add(JvmClassMappingKt.getKotlinClass(Signal.class));
                // "ISignal" and "ILiquidationSignal" are the same data type names given to each
                // class's RealTime configuration, and each maps to a one-element list.
                _typeNameToKClassesMap.put("ISignal", _tmpList);
                final List<KClass<?>> _tmpList_1;
                _tmpList_1 = new ArrayList<>(1);
                _tmpList_1.add(JvmClassMappingKt.getKotlinClass(LiquidationSignal.class));
                _typeNameToKClassesMap.put("ILiquidationSignal", _tmpList_1);
            }
            return _typeNameToKClassesMap;
        }
    }

    @Override
    protected Map<KClass<?>, List<KClass<?>>> getKClassToNeedKClassesMap() {
        if (_kClassToNeedKClassesMap != null) {
            return _kClassToNeedKClassesMap;
        }
        synchronized(this) {
            if (_kClassToNeedKClassesMap == null) {
                _kClassToNeedKClassesMap = new ConcurrentHashMap<>();
                final List<KClass<?>> _tmpList;
                _tmpList = new ArrayList<>(1);
                _tmpList.add(JvmClassMappingKt.getKotlinClass(Signal.class));
                // Only LiquidationSignal has an entry, and it lists Signal; a lookup for Signal
                // returns null rather than an empty list.
                _kClassToNeedKClassesMap.put(JvmClassMappingKt.getKotlinClass(LiquidationSignal.class), _tmpList);
            }
            return _kClassToNeedKClassesMap;
        }
    }

    @Override
    protected Map<KClass<?>, SubscriptionConfiguration> getKClassToConfigurationMap() {
        if (_kClassToConfigurationMap != null) {
            return _kClassToConfigurationMap;
        }
        synchronized(this) {
            if (_kClassToConfigurationMap == null) {
                _kClassToConfigurationMap = new ConcurrentHashMap<>();
                final List<LiquidationSignal> _tmpList;
                _tmpList = new ArrayList<>(1);
                // Signal's configuration list holds a single LiquidationSignal that carries the
                // "ISignal" name.
                _tmpList.add(new LiquidationSignal("ISignal", 2, -1));
                final SubscriptionConfiguration _tmpConfiguration;
                // Recover.SIGNAL here agrees with the SIGNAL half of Signal's key pair. Signal's
                // configuration differs from LiquidationSignal's in three places: the Recover
                // value, the integer 2 against 1, and the BufferSetting flag true against false;
                // both use 250L.
                _tmpConfiguration = new SubscriptionConfiguration.RealTime("ISignal", _tmpList, new IDataParser_Signal_Impl(), new IGetTarget_Signal_Impl(), Information.Recover.SIGNAL, CacheStrategy.Non.INSTANCE, 2, new ISubscribeChannel_Signal_Impl(), new BufferSetting(true, 250L));
                _kClassToConfigurationMap.put(JvmClassMappingKt.getKotlinClass(Signal.class), _tmpConfiguration);
                final List<LiquidationSignal> _tmpList_1;
                _tmpList_1 = new ArrayList<>(1);
                _tmpList_1.add(new LiquidationSignal("ILiquidationSignal", 0, -1));
                final SubscriptionConfiguration _tmpConfiguration_1;
                // Uses the LiquidationSignal parser, target and channel classes, and Recover.NON
                // matches the NON half of its key pair.
                _tmpConfiguration_1 = new SubscriptionConfiguration.RealTime("ILiquidationSignal", _tmpList_1, new IDataParser_LiquidationSignal_Impl(), new IGetTarget_LiquidationSignal_Impl(), Information.Recover.NON, CacheStrategy.Non.INSTANCE, 1, new ISubscribeChannel_LiquidationSignal_Impl(), new BufferSetting(false, 250L));
                _kClassToConfigurationMap.put(JvmClassMappingKt.getKotlinClass(LiquidationSignal.class), _tmpConfiguration_1);
            }
            return _kClassToConfigurationMap;
        }
    }

    @Override
    protected Map<KClass<?>, List<KClass<?>>> getKClassToReferencesMap(
            ) {
        if (_kClassToReferencesMap != null) {
            return _kClassToReferencesMap;
        }
        synchronized(this) {
            if (_kClassToReferencesMap == null) {
                // This map is the inverse of getKClassToNeedKClassesMap: Signal is listed as
                // referenced by LiquidationSignal because LiquidationSignal needs Signal. When
                // adding classes, keep the two maps in step.
                _kClassToReferencesMap = new ConcurrentHashMap<>();
                final List<KClass<?>> _tmpList;
                _tmpList = new ArrayList<>(1);
                _tmpList.add(JvmClassMappingKt.getKotlinClass(LiquidationSignal.class));
                _kClassToReferencesMap.put(JvmClassMappingKt.getKotlinClass(Signal.class), _tmpList);
                final List<KClass<?>> _tmpList_1;
                // LiquidationSignal gets an empty list rather than no entry, so a lookup for it
                // returns an empty list, not null.
                _tmpList_1 = new ArrayList<>(0);
                _kClassToReferencesMap.put(JvmClassMappingKt.getKotlinClass(LiquidationSignal.class), _tmpList_1);
            }
            return _kClassToReferencesMap;
        }
    }
}
