/*
 * Connects an app to a plugin service and republishes the plugin's messages. initialize builds the
 * dispatcher, registers this client on it and binds the service through the connector. Once the
 * bound service reports a TCP port, a command channel opens to localhost on that port and asks for
 * a telemetry port; the reply creates a telemetry listener, sends a connect command and reports
 * onConnected. Messages reaching onMessage go to a relay exposed by messages(), and plugin event
 * commands with known names also become analytics events. State changes reach the
 * PluginStateListener given to initialize, and shutdown tears everything down so initialize can
 * run again.
 */
package com.synetec.libplugins.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jakewharton.rxrelay2.PublishRelay;
import com.synetec.coreutils.analytics.AnalyticsEvent;
import com.synetec.coreutils.analytics.events.CalibrateMagnetometerStartedEvent;
import com.synetec.coreutils.analytics.events.CalibrateMagnetometerSucceededEvent;
import com.synetec.coreutils.analytics.events.CalibrateRadiometricCameraCompletedEvent;
import com.synetec.coreutils.analytics.events.CalibrateRadiometricCameraStartedEvent;
import com.synetec.coreutils.analytics.events.DownloadFirmwareFinishedEvent;
import com.synetec.coreutils.analytics.events.DownloadFirmwareStartedEvent;
import com.synetec.coreutils.analytics.events.UpdateFirmwareFinishedEvent;
import com.synetec.coreutils.analytics.events.UpdateFirmwareStartedEvent;
import com.synetec.libplugins.R;
import com.synetec.libplugins.client.channel.CommandChannel;
import com.synetec.libplugins.client.dispatch.MessageDispatcher;
import com.synetec.libplugins.client.dispatch.ZmqListener;
import com.synetec.libplugins.plugin.utils.ZmqExceptionHandler;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.ConnectCommand;
import com.synetec.libplugins.protocol.command.PluginEventCommand;
import com.synetec.libplugins.protocol.command.TelemetryTCPPortCommand;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;
import com.synetec.libplugins.ui.MissingApkDialogActivity;

import io.reactivex.Flowable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade class for communication with a plugin service. A listener can be used for receiving
 * connection state of the plugin.
 */
public class PluginClient implements PluginMessageListener {

    private static final Logger logger = LoggerFactory.getLogger(PluginClient.class);

    /**
     * Created when the bound service reports its TCP port and null until then, so sendCommand and
     * requestTelemetryPort check it first.
     */
    private CommandChannel reliableChannel;
    /**
     * Created only after the plugin answers the telemetry port request; shutdown stops it when
     * present.
     */
    private ZmqListener telemetryChannel;
    private PluginServiceConnector connector;
    /**
     * Set by initialize through createTransport and handed to both channels; this client registers
     * on it as a listener.
     */
    private MessageDispatcher transport;
    /**
     * Static, so the crash handler is installed once for all PluginClient instances in the
     * process.
     */
    private static boolean crashHandlerInstalled;
    private PluginStateListener listener;
    /**
     * Guards initialize against a second run; shutdown clears it.
     */
    private boolean started = false;
    /**
     * Serialized so messages can be accepted from several threads; PublishRelay keeps no history,
     * so subscribers only see messages accepted after they subscribe.
     */
    private final com.jakewharton.rxrelay2.Relay<Message> messageRelay = PublishRelay.<Message>create().toSerialized();
    private final com.jakewharton.rxrelay2.Relay<AnalyticsEvent> eventRelay = PublishRelay.<AnalyticsEvent>create().toSerialized();

    /**
     * Builds the connector from an explicit Intent after installing the crash handler.
     */
    public PluginClient(Context context, Intent intent) {
        installCrashHandler();
        configure(context, intent);
    }

    private Context context;
    private PluginInfo config;

    /**
     * config supplies the package and the service class name relative to that package, and later
     * the names shown in the install prompt.
     */
    public PluginClient(Context context, PluginInfo config) {
        this.context = context;
        this.config = config;
        installCrashHandler();
        configure(context, config.packageName, config.className);
    }

    /**
     * Each call replaces the connector; bindToPlugin and shutdown act on whichever connector the
     * latest call created.
     */
    public void configure(Context context, Intent intent) {
        connector = new PluginServiceConnector(context);
        connector.setPluginIntent(intent);
    }

    public void configure(Context context, String packageName, String className) {
        connector = new PluginServiceConnector(context);
        connector.setPluginComponent(packageName, className);
    }

    /**
     * The listener is stored first because bindPlugin may call onBindFailed synchronously, and the
     * transport must exist before a port arrives and openReliableChannel hands it to the channel.
     * A second call before shutdown only logs and returns, keeping the first listener.
     */
    public synchronized void initialize(PluginStateListener listener,
                                        boolean enableDispatcherThreading) {
        if (started) {
            logger.debug("Already initialized... ignoring...");
            return;
        }

        this.listener = listener;
        setupTransport(enableDispatcherThreading);
        bindToPlugin();
        started = true;
    }

    /**
     * Protected so subclasses can supply another dispatcher. With threading enabled, each dispatch
     * is posted to the Android main thread; otherwise it runs on whichever thread calls dispatch.
     */
    protected MessageDispatcher createTransport(boolean enableDispatcherThreading) {
        if (enableDispatcherThreading) {
            return new MainThreadTransport(new MessageDispatcher());
        } else {
            return new MessageDispatcher();
        }
    }

    private void setupTransport(boolean enableDispatcherThreading) {
        transport = createTransport(enableDispatcherThreading);
        // Make this class also a listener so messages can be dispatched from here too
        transport.addListener(this);
    }

    private void bindToPlugin() {
        connector.bindPlugin(new PluginBindingListener() {
            private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

            @Override
            public void onPortReceived(int tcpPort) {
                String channelEndPoint = "tcp://localhost:" + tcpPort;
                openReliableChannel(channelEndPoint);
            }

            @Override
            public void onBindFailed() {
                // The install prompt uses context and config, which are set only by the PluginInfo
                // constructor; a client built from an Intent only tells its listener.
                if (config != null) {
                    MissingApkDialogActivity.start(context,
                            String.format(context.getResources().getString(R.string.plugin_x_not_installed), config.pluginName),
                            config.packageName, config.pluginName);
                }
                if (listener != null) {
                    listener.onNotFound();
                }
            }

            @Override
            public void onDisconnected() {
                if (listener != null) {
                    listener.onDisconnected();
                }
                disposables.clear();
            }
        });
    }

    /**
     * The channel is started before the telemetry port request because requestTelemetryPort sends
     * on it; a send failure is reported to the listener as a disconnect.
     */
    private void openReliableChannel(String endPoint) {
        reliableChannel = new CommandChannel(endPoint, transport);
        reliableChannel.start();
        try {
            requestTelemetryPort(createTelemetryPortListener());
        } catch (IllegalChannelStateException e) {
            logger.error("Channel error", e);
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * Removes this client from the transport first so no further messages reach the relays while
     * the channels stop; clearing started lets initialize run again, which
     * PluginConnectionMonitor.connectTo relies on when it reconnects the same client.
     */
    public void shutdown() {
        transport.removeListener(this);
        if (reliableChannel != null) {
            reliableChannel.stop();
        }
        if (telemetryChannel != null) {
            telemetryChannel.stop();
        }
        connector.unbindPlugin();
        started = false;
    }

    /**
     * Handles the reply to the telemetry port request: the telemetry listener is created on the
     * reported port, then ConnectCommand goes over the reliable channel, and onConnected fires
     * only if that send succeeds.
     */
    private PluginMessageListener createTelemetryPortListener() {
        return new NoOpPluginListener() {
            @Override
            public void onTelemetryPort(TelemetryTCPPort telemetryTCPPort) {
                int telemetryPort = telemetryTCPPort.getPort();
                logger.debug("Telemetry port: " + telemetryPort);
                telemetryChannel = new ZmqListener(telemetryPort, transport);
                try {
                    reliableChannel.send(new ConnectCommand());
                    if (listener != null) {
                        listener.onConnected();
                    }
                } catch (IllegalChannelStateException e) {
                    logger.error("Illegal state on reliable channel", e);
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
            }
        };
    }

    /**
     * Sends a message to the plugin to return a {@link TelemetryTCPPort}
     *
     * @param listener in charge of handle the response
     * @throws IllegalChannelStateException if sending on the channel fails
     */
    private void requestTelemetryPort(PluginTelemetryListener listener)
            throws IllegalChannelStateException {
        // Returns without sending when the command channel does not exist yet, so the caller gets
        // neither a reply nor an exception.
        if (reliableChannel == null) {
            logger.warn("reliableChannelClient not ready: ignoring sendTelemetryTCPPortCommand()");
            return;
        }

        TelemetryTCPPortCommand command = new TelemetryTCPPortCommand();
        // With no listener the reply still goes through the transport; with one, it is wrapped so
        // only its onTelemetryPort is forwarded for the TELEMETRY_TCP_PORT reply.
        if (listener == null) {
            reliableChannel.send(command);
        } else {
            NoOpPluginListener pluginListener = new NoOpPluginListener() {
                @Override
                public void onTelemetryPort(TelemetryTCPPort telemetryTCPPort) {
                    listener.onTelemetryPort(telemetryTCPPort);
                }
            };
            reliableChannel.sendWithListener(command, pluginListener, MessageType.TELEMETRY_TCP_PORT);
        }
    }

    /**
     * This client ignores telemetry port updates; the port reply is handled by the listener passed
     * with the request.
     */
    @Override
    public void onTelemetryPort(TelemetryTCPPort telemetryTCPPort) {
        // NO-OP
    }

    /**
     * Every dispatched message is republished first; the PluginEventCommand names listed below
     * each emit one analytics event, and other names are ignored. The names must match exactly,
     * case included.
     */
    @Override
    public void onMessage(Message message) {
        messageRelay.accept(message);

        // Analytics
        if (message instanceof PluginEventCommand) {
            PluginEventCommand event = (PluginEventCommand) message;
            switch (event.getEventName()) {
                case "download_firmware_started":
                    eventRelay.accept(new DownloadFirmwareStartedEvent());
                    break;
                case "download_firmware_finished":
                    eventRelay.accept(new DownloadFirmwareFinishedEvent());
                    break;
                case "update_firmware_started":
                    eventRelay.accept(new UpdateFirmwareStartedEvent());
                    break;
                case "update_firmware_finished":
                    eventRelay.accept(new UpdateFirmwareFinishedEvent());
                    break;
                case "calibrate_magnetometer_started":
                    eventRelay.accept(new CalibrateMagnetometerStartedEvent());
                    break;
                case "calibrate_magnetometer_succeeded":
                    eventRelay.accept(new CalibrateMagnetometerSucceededEvent());
                    break;
                case "calibrate_radiometric_camera_started":
                    eventRelay.accept(new CalibrateRadiometricCameraStartedEvent());
                    break;
                case "calibrate_radiometric_camera_completed":
                    eventRelay.accept(new CalibrateRadiometricCameraCompletedEvent());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * DROP discards messages that arrive while a subscriber has no outstanding demand, so a slow
     * consumer loses messages instead of buffering them.
     */
    public Flowable<Message> messages() {
        return messageRelay.toFlowable(io.reactivex.BackpressureStrategy.DROP);
    }

    /**
     * Drops the command with a warning before the port is known; send failures on the channel
     * propagate to the caller, which PluginConnectionMonitor answers by reconnecting.
     */
    public void sendCommand(Command command)
            throws IllegalChannelStateException {
        if (reliableChannel == null) {
            logger.warn("reliableChannelClient not ready: ignoring sendCommand()");
        } else {
            reliableChannel.send(command);
        }
    }

    /**
     * Installs, once per process, a default uncaught exception handler that logs the error and
     * requests garbage collection.
     */

    private void installCrashHandler() {

        // The flag is set after the handler so later instances skip this; the new handler replaces
        // any default handler already set on Thread.
        if (!crashHandlerInstalled) {
            Thread.setDefaultUncaughtExceptionHandler(new ZmqExceptionHandler(throwable -> {
                logger.error("*** MOBILE-657 ********************************************************");
                logger.error(throwable.getLocalizedMessage());
                System.gc();
                System.gc();
                System.gc();
            }));

            crashHandlerInstalled = true;
        }
    }

    /**
     * Dispatcher that defers each dispatch to the Android main thread.
     */
    private static class MainThreadTransport extends MessageDispatcher {

        private Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadTransport(MessageDispatcher transport) {
            super(transport);
        }

        /**
         * Returns at once; the runnable later runs the base dispatch on the main thread, and an
         * IllegalArgumentException from it is logged there because the original caller has already
         * returned.
         */
        @Override
        public void dispatch(final Message message) {
            handler.post(() -> {
                try {
                    super.dispatch(message);
                } catch (IllegalArgumentException ex) {
                    logger.error(ex.toString());
                }
            });
        }
    }
}
