package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Info;

/**
 * Default gateway for the aircraft information.
 */
public class DefaultInfoGateway implements InfoGateway {

    /**
     * Default constructor.
     */
    public DefaultInfoGateway(){
        // default
    }

    @Override
    public Info.Product getProduct() {
        return Info.getProduct();
    }

    @Override
    public Info.Version getVersion() {
        return Info.getVersion();
    }
}
