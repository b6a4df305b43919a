package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Connection;

/**
 * Gateway interface for the connection with the drone.
 */
public interface ConnectionGateway {
    /** @see com.yuneec.sdk.Connection#addListener(Connection.Listener) */
    void addListener(Connection.Listener listener);
    /** @see com.yuneec.sdk.Connection#removeConnection() */
    void removeConnection();
    /** @see com.yuneec.sdk.Connection#addConnection() */
    Connection.Result addConnection();
}
