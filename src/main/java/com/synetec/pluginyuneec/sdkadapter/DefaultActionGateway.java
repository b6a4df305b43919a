/*
 * Implements ActionGateway by handing each call and its listener straight to the static SDK Action
 * method of the same purpose, keeping no state and adding no checks.
 */
package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Action;

/**
 * Default gateway for drone actions.
 */
public class DefaultActionGateway implements ActionGateway {
    /**
     * Default constructor.
     */
    public DefaultActionGateway() {
        // default
    }

    @Override
    public void returnToLaunch(final Action.ResultListener resultListener) {
        Action.returnToLaunchAsync(resultListener);
    }

    @Override
    public void arm(final Action.ResultListener resultListener) {
        Action.armAsync(resultListener);
    }
}
