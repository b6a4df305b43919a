package com.synetec.coreutils.analytics;

/**
 * Defines the callback interface for the ecosystem to be noticed about events
 */
public interface AnalyticsListener {

    /**
     * Listener interface, it will be called when the ecosystem sends an event
     *
     * @param event event emitted by the ecosystem we should act upon
     */
    void onEvent(AnalyticsEvent event);
}
