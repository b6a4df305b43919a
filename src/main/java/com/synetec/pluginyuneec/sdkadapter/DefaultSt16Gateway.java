/*
 * Implements St16Gateway by forwarding the pairing check, pairing, button and switch listener
 * registration, and the M4 version request to the static YuneecSt16 methods.
 */
package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.YuneecSt16;

/**
 * Default implementation of the gateway for SDK ST16 gateway.
 */
public class DefaultSt16Gateway implements St16Gateway
{

    /**
     * Default constructor.
     */
    public DefaultSt16Gateway() {}

    /**
     * Nothing is cached, so each call goes to the SDK again.
     */
    @Override
    public void checkPaired(final YuneecSt16.ResultListener resultListener) {
        YuneecSt16.checkPairedAsync(resultListener);
    }

    @Override
    public void pair(final YuneecSt16.ResultListener resultListener) {
        YuneecSt16.pairAsync(resultListener);
    }

    /**
     * The listener is passed through exactly as given; this class keeps no reference to it.
     */
    @Override
    public void setButtonStateListener(final YuneecSt16.ButtonStateListener buttonStateListener) {
        YuneecSt16.setButtonStateListener(buttonStateListener);
    }

    @Override
    public void setSwitchStateListener(final YuneecSt16.SwitchStateListener switchStateListener) {
        YuneecSt16.setSwitchStateListener(switchStateListener);
    }

    @Override
    public void getM4Version(final YuneecSt16.M4VersionListener m4VersionListener) {
        YuneecSt16.getM4VersionAsync(m4VersionListener);
    }
}
