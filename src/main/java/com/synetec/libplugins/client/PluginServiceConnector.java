/*
 * Binds to and unbinds from a plugin's Android service and relays the outcome to a
 * PluginBindingListener. An intent must be set, directly or from a package and class name, before
 * bindPlugin. Once the service connects, a Messenger request for its TCP port goes out with a
 * reply handler, and the port from the reply reaches the listener on a new thread. Bind failure
 * and service disconnection are reported to the same listener.
 */
package com.synetec.libplugins.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import com.synetec.libplugins.plugin.PluginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that deals with binding/unbinding with the plugin service
 */
public class PluginServiceConnector {

    private static final Logger logger = LoggerFactory.getLogger(
            PluginServiceConnector.class);

    private Context context;
    private ServiceConnection connection;
    private Intent pluginIntent;

    /*package*/ PluginServiceConnector(Context context) {
        this.context = context;
    }

    public void setPluginIntent(Intent intent) {
        pluginIntent = intent;
    }

    /**
     * Convenient method to create an intent for plugin communication
     *
     * @param pluginPackage package name of the plugin
     * @param className name of the plugin service class, relative to the plugin package
     */
    public void setPluginComponent(String pluginPackage, String className) {
        // For package a.b and class PluginSvc the component is a.b / a.b.PluginSvc, and the action
        // is the package name a.b.
        String serviceClassName = pluginPackage + "." + className;
        Intent pluginIntent = new Intent();
        pluginIntent.setClassName(pluginPackage, serviceClassName);
        pluginIntent.setAction(pluginPackage);
        this.pluginIntent = pluginIntent;
    }

    /**
     * Bind plugin service and notify the listener when binding fails, when the plugin is
     * disconnected or when the tcpPort is known
     */
    public synchronized void bindPlugin(PluginBindingListener listener) {
        // Throws unless an intent is set. BIND_AUTO_CREATE starts the service if needed; when
        // bindService returns false, onBindFailed runs synchronously on the caller's thread. Each
        // call replaces the stored connection.
        if (pluginIntent == null) {
            throw new RuntimeException("setPluginIntent(...) should be called before binding!");
        }
        connection = new PluginServiceConnection(listener);
        if (context.bindService(pluginIntent, connection,
                Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE)) {
            logger.debug("Plugin bound!");
        } else {
            listener.onBindFailed();
        }
    }

    public synchronized void unbindPlugin() {
        try {
            logger.debug("Plugin unbind!");
            // Android throws IllegalArgumentException for a connection it does not have
            // registered, for example after a failed bind; that case is logged and swallowed.
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            logger.error("IllegalArgumentException unbinding service.");
        }
    }

    private class PluginServiceConnection implements ServiceConnection {

        private Messenger messenger;
        private PluginBindingListener listener;

        public PluginServiceConnection(PluginBindingListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            logger.debug("Plugin service connected!");
            // The request is identified by the ServiceCommand ordinal and carries a replyTo
            // Messenger so the service can answer with the port.
            messenger = new Messenger(service);
            // When we connect, send another message back to get the TCP port to connect to
            android.os.Message message = android.os.Message.obtain(null,
                    PluginService.ServiceCommand.COMMAND_TCP_PORT.ordinal());
            message.replyTo = new Messenger(new ReplyHandler());
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            logger.debug("Plugin service disconnected!");
            // Android calls this when the service's process goes away; the binding is kept, and
            // PluginClient reports a disconnect.
            listener.onDisconnected();
        }

        class ReplyHandler extends Handler {
            public void handleMessage(android.os.Message msg) {
                // The enum is rebuilt from its ordinal, so both sides need the same ServiceCommand
                // order. The message is copied because Android may recycle msg once handleMessage
                // returns, while the listener runs later on a new thread.
                final PluginService.ServiceCommand action = PluginService.ServiceCommand.values()[msg.what];
                final android.os.Message copy = new android.os.Message();
                copy.copyFrom(msg);

                new Thread(() -> {
                    switch (action) {
                        case COMMAND_TCP_PORT:
                            // arg1 holds the port number.
                            int port = copy.arg1;
                            listener.onPortReceived(port);
                            break;
                        default:
                            logger.error("Unexpected action");
                    }
                }).start();
            }
        }
    }
}
