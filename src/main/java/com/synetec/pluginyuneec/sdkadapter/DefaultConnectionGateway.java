/*
 * Implements ConnectionGateway by forwarding to the static SDK Connection methods, logging each
 * call at debug level before it is made.
 */
package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default Gateway for the connection with the drone.
 */
public class DefaultConnectionGateway implements ConnectionGateway {

    /**
     * Shared by all instances and used only for the debug traces.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DefaultConnectionGateway.class);

    /**
     * Default constructor.
     */
    public DefaultConnectionGateway() {
        // Default
    }

    @Override
    public Connection.Result addConnection() {
        LOG.debug("addConnection()");
        // Returns the SDK result as is; failures are neither checked nor logged here.
        return Connection.addConnection();
    }

    @Override
    public void removeConnection() {
        LOG.debug("removeConnection()");
        Connection.removeConnection();
    }

    @Override
    public void addListener(final Connection.Listener listener) {
        LOG.debug("addListener()");
        Connection.addListener(listener);
    }
}
