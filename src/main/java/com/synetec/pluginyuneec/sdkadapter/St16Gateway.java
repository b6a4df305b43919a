/*
 * Declares the remote controller operations: the pairing check, pairing, button and switch state
 * listeners, and the M4 version request. Each is backed by a YuneecSt16 call in
 * DefaultSt16Gateway.
 */
package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.YuneecSt16;

/**
 * Every method returns void, so results come back only through the listeners passed in.
 */
public interface St16Gateway {

    /** @see YuneecSt16#checkPairedAsync(YuneecSt16.ResultListener) */
    void checkPaired(YuneecSt16.ResultListener resultListener);
    /** @see YuneecSt16#pairAsync(YuneecSt16.ResultListener) */
    void pair(YuneecSt16.ResultListener resultListener);
    /** @see YuneecSt16#setButtonStateListener(YuneecSt16.ButtonStateListener) **/
    void setButtonStateListener(YuneecSt16.ButtonStateListener buttonStateListener);
    /** @see YuneecSt16#setSwitchStateListener(YuneecSt16.SwitchStateListener) **/
    void setSwitchStateListener(YuneecSt16.SwitchStateListener switchStateListener);
    /** @see YuneecSt16#getM4VersionAsync(YuneecSt16.M4VersionListener) **/
    void getM4Version(YuneecSt16.M4VersionListener m4VersionListener);
}
