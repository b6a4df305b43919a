package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Action;

/**
 * The gateway interface for drone actions.
 */
public interface ActionGateway {
    /** @see Action#returnToLaunchAsync(Action.ResultListener) */
    void returnToLaunch(Action.ResultListener resultListener);
    /** @see Action#armAsync(Action.ResultListener) */
    void arm(Action.ResultListener resultListener);
}
