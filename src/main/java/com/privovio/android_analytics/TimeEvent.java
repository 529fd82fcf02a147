package com.privovio.android_analytics;

/**
 * An event whose duration Flurry measures: AnalyticAdapter.logEvent starts it and
 * logEndTimedEvent ends it.
 */
public abstract class TimeEvent extends Event {
}
