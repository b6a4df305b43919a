package com.synetec.coreutils.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics Event base class, all events sent from the plugins derive from this.
 */
public abstract class AnalyticsEvent {

    /**
     * Keys are unique, so adding an existing key replaces its value.
     */
    private final Map<String, Object> properties;
    private final String name;

    public AnalyticsEvent(String name) {
        this.properties = new HashMap<>();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a new key-value pair to this Analytics Event
     *
     * @param key   name for the property
     * @param value value for the property
     *
     * @return this same object for a builder-like behavior
     */
    public AnalyticsEvent withProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    /**
     * @return current set of properties and their value for this event
     */
    public Map<String, Object> getProperties() {
        // This returns a copy, so changes made by callers never reach the event's own properties.
        return new HashMap<>(properties);
    }
}
