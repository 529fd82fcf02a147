/*
 * Decides whether a channel event belongs to a subscription configuration. The public overloads
 * dispatch on the configuration subtype to a private real-time or additional matcher, and only the
 * real-time path uses the optional set of allowed subscription values. Most event kinds match when
 * their dataType equals the configuration's. Clean-data events match when their dealResult has
 * that dataType as a key. Real-time subscription events must also match the subscribe channel's
 * key path, column names and provider type, and pass the value check.
 */
package com.privovio.additionalinformation.ext

import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import com.privovio.additionalinformation.model.vo.ChannelEvent

fun ChannelEvent.belongsTo(configuration: SubscriptionConfiguration): Boolean {
    return when (configuration) {
        is SubscriptionConfiguration.RealTime -> {
            // A null value set makes the subscription value check pass for any value, blank or
            // not.
            belongsTo(configuration, null)
        }
        is SubscriptionConfiguration.Additional -> {
            belongsTo(configuration)
        }
    }
}

/**
 * Check [this] is belong to [configuration]
 *
 * @param valueSet the [SubscriptionConfiguration.RealTime.subscribeChannel] value must in [valueSet]
 */
fun ChannelEvent.belongsTo(
    configuration: SubscriptionConfiguration,
    valueSet: Set<String>?
): Boolean {
    return when (configuration) {
        is SubscriptionConfiguration.RealTime -> {
            belongsTo(configuration, valueSet)
        }
        is SubscriptionConfiguration.Additional -> {
            // The value set has no effect for Additional configurations.
            belongsTo(configuration)
        }
    }
}

private fun ChannelEvent.belongsTo(
    configuration: SubscriptionConfiguration.RealTime,
    valueSet: Set<String>?
): Boolean {
    // This when has no else branch, so a new ChannelEvent subtype needs a branch here and in the
    // Additional matcher.
    return when (val event = this) {
        is ChannelEvent.Message.RealTime.RawData -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Subscription -> {
            event.dataType == configuration.dataType &&
                    event.keyNamePath == configuration.subscribeChannel.keyNamePath &&
                    event.columnNames == configuration.subscribeChannel.columnNames &&
                    event.providerType == configuration.subscribeChannel.providerType &&
                    event.checkValue(valueSet)
        }
        is ChannelEvent.Message.History.RealTime -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.RealTime.CleanSign -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.RealTime.CleanData -> {
            // Matches when dealResult has the configured dataType as a key, whatever other keys it
            // also holds.
            event.dealResult.containsKey(configuration.dataType)
        }
        is ChannelEvent.Error -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.Output -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.History.Addition -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.Base -> {
            event.dataType == configuration.dataType
        }
    }
}

/**
 * Check read time subscription value in [valueSet]
 *
 * if valueSet is null, then pass checking
 */
private fun ChannelEvent.Subscription.checkValue(valueSet: Set<String>?): Boolean {
    // For value "A": the set {"A","B"} passes, {"B"} fails and null passes. For a blank value:
    // null or an empty set passes and {"A"} fails. A blank value therefore matches only when no
    // specific values are requested.
    return if (value.isNotBlank()) {
        valueSet?.contains(value) ?: true
    } else {
        valueSet?.isEmpty() ?: true
    }
}

private fun ChannelEvent.belongsTo(
    configuration: SubscriptionConfiguration.Additional
): Boolean {
    return when (val event = this) {
        is ChannelEvent.Message.RealTime.RawData -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Subscription -> {
            // Unlike the real-time matcher, subscription events match here on dataType alone, with
            // channel fields and value ignored.
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.History.Addition -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.RealTime.CleanSign -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.RealTime.CleanData -> {
            event.dealResult.containsKey(configuration.dataType)
        }
        is ChannelEvent.Error -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.Output -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.Base -> {
            event.dataType == configuration.dataType
        }
        is ChannelEvent.Message.History.RealTime -> {
            event.dataType == configuration.dataType
        }
    }
}
