/*
 * Base for analytics events: subclasses name the event and fill an ordered name-to-value map,
 * which readers see only as a read-only view.
 */
package com.privovio.android_analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * An analytics event that AnalyticAdapter logs: a name, given by each subclass, and its
 * parameters, set by the subclass.
 */
public abstract class Event {
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public abstract String getName();

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    @SafeVarargs
    protected final void setParameters(Pair<String, String>... pairs) {
        // Cleared first, so each call replaces all earlier parameters, and a repeated key keeps
        // its last value.
        parameters.clear();
        for (Pair<String, String> pair : pairs) {
            parameters.put(pair.getFirst(), pair.getSecond());
        }
    }
}
