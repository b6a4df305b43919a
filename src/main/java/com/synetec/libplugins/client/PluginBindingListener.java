package com.synetec.libplugins.client;

/**
 * Class that monitors the behaviour of the plugin service
 */
interface PluginBindingListener {

    /**
     * Called on a newly started thread, with the port that the bound service reported.
     */
    void onPortReceived(int tcpPort);

    void onBindFailed();

    void onDisconnected();
}
