package com.synetec.libplugins.plugin.command;

/**
 * Marker interface for a {@link ResponseListener}.
 */
public interface ResponseListenerMarker extends ResponseListener {
}
