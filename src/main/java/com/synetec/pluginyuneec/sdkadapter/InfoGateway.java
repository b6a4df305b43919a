package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Info;

/**
 * An interface to gather information from the aircraft.
 */
public interface InfoGateway {
    /** @see com.yuneec.sdk.Info#getVersion() */
    Info.Version getVersion();
    /** @see com.yuneec.sdk.Info#getProduct() */
    Info.Product getProduct();
}
