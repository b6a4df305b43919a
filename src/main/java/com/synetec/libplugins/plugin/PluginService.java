/*
 * Base Android service for a plugin. Bound clients talk to it through a Messenger, and binding
 * initializes the plugin once unless a subclass disables auto-init. Initialization creates the
 * message bus, command server, drone-state tracker, telemetry publisher and take-off controller,
 * wires them together, and starts the command server, handing it this service. Clients ask for the
 * command server's TCP port; requests made before the server is running are queued and answered
 * when onStarted arrives. Subclasses supply the command factory, the take-off controller, video
 * surface handling and an initialized hook.
 */
package com.synetec.libplugins.plugin;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Surface;

import com.synetec.datastructs.DroneState;
import com.synetec.libplugins.R;
import com.synetec.libplugins.plugin.takeoff.TakeOffItemController;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.plugin.command.CommandServer;
import com.synetec.libplugins.plugin.command.CommandTaskFactory;
import com.synetec.libplugins.plugin.command.ServerEventListener;
import com.synetec.libplugins.plugin.utils.ForegroundMissionNotifier;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.ui.MissingApkDialogActivity;
import com.synetec.libplugins.ui.permissions.PermissionNotifier;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PluginService extends Service implements ServerEventListener {

    /**
     * The ordinal of each constant is the Message.what value that clients send, and replies use
     * the same ordinal.
     */
    public enum ServiceCommand {
        COMMAND_TCP_PORT,
        COMMAND_REGISTER_VIDEO_SURFACE
    }

    private static final Logger logger = LoggerFactory.getLogger(PluginService.class);

    protected DroneStateTracker droneStateTracker;
    private TelemetryPublisher telemetryPublisher;
    private CommandServer commandManager;
    private TakeOffItemController takeOffItemController;
    private MessageDispatcher messageBus;
    private ForegroundMissionNotifier foregroundMissionNotifier;
    private Messenger messenger;
    
    private IncomingHandler incomingHandler;

    /**
     * Guards initializePlugin and teardownPlugin so that each does its work once per cycle.
     */
    private boolean initialized = false;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Reply addresses of port requests that arrived before the command server was running; touched
     * only on the main thread.
     */
    private Queue<Messenger> pendingMessengers = new LinkedList<>();

    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    public String getAppPackage() {
        return this.getPackageName();
    }

    /**
     * Reads the component of this package's launch intent, so the package must have a launcher
     * activity. A ClassNotFoundException is logged and rethrown as a RuntimeException.
     */
    public Class getLaunchActivityClass() {
        String packageName = this.getPackageName();
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        String className = intent.getComponent().getClassName();
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            logger.error(e.toString());
            throw new RuntimeException(e);
        }
    }

    public String getServiceName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("onBind({})", intent);
        // Initialization happens before the Messenger exists, and a new handler and Messenger are
        // created on every bind.
        if (isAutoInitEnabled()) {
            initializePlugin();
        }
        incomingHandler = new IncomingHandler();
        messenger = new Messenger(incomingHandler);
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug("onUnbind({})", intent);
        return super.onUnbind(intent);
    }

    /**
     * When the Service is created, request the plugin-protocol permissions.
     */
    @Override
    public void onCreate() {
        logger.debug("onCreate()");
        super.onCreate();
        // The permission prompt runs on create, independently of binding and initialization.
        requestPluginPermissions();
    }

    private void requestPluginPermissions() {
        disposables.add(PermissionNotifier.showPermissionsRequestNotification(this).subscribe(
            pluginInfo -> {
                logger.debug("promptAboutPluginPermissions#complete.");
                // onPermissionsGranted is an empty hook called when the notification flow
                // completes; errors are only logged.
                onPermissionsGranted();
            },
            throwable -> {
                logger.error("promptAboutPluginPermissions#Error", throwable);
            })
        );
    }

    protected void onPermissionsGranted() {
    }

    @Override
    public void onStarted() {
        // Flushed on the main thread, where IncomingHandler queues the requests, so none is left.
        new Handler(android.os.Looper.getMainLooper()).post(this::flushPendingMessengers);
    }

    @Override
    public void onVersionMismatch() {
        MissingApkDialogActivity.start(this, String.format(getResources().getString(R.string.plugin_x_needs_update), getAppName()), getAppPackage(), getAppName());
    }

    @Override
    public void onDestroy() {
        // Clearing disposables disposes the pending permission subscription before the plugin
        // parts are stopped.
        disposables.clear();
        teardownPlugin();
    }

    /**
     * Synchronized together with the initialized flag, so concurrent or repeated calls build and
     * start the parts once. onPluginInitialized runs after the command server has been asked to
     * start.
     */
    protected final synchronized void initializePlugin() {
    	if (!initialized) {
    	    createServices();
            commandManager.start(this);
            initialized = true;
            onPluginInitialized();
        }
    }

    /**
     * The order matters. createTelemetryServer passes droneStateTracker and commandManager to the
     * TelemetryPublisher constructor, and registerCommands uses telemetryPublisher and
     * commandManager, so each must exist before it is used.
     */
    private void createServices() {
        messageBus = new MessageDispatcher();
        foregroundMissionNotifier = new ForegroundMissionNotifier(getAppName(), this);
        messageBus.addListener(foregroundMissionNotifier);
        // commandManager and droneStateTracker come from overridable factory methods, so
        // subclasses may substitute their own types.
        commandManager = createCommandManager();
        droneStateTracker = createDroneStateManager();
        createTelemetryServer();
        takeOffItemController = createTakeOffItemController();
        registerCommands();
        // The tracker's sink and listener, and the bus on both servers, are set only after every
        // part exists.
        droneStateTracker.setCommandSink(commandManager);
        droneStateTracker.setListener(telemetryPublisher);
        commandManager.setMessageBus(messageBus);
        telemetryPublisher.setMessageBus(messageBus);
    }

    private void registerCommands() {
        CommandTaskFactory taskFactory = new CommandTaskFactory();
        taskFactory.setTelemetryPublisher(telemetryPublisher);
        // The subclass's command factory becomes the source of commands, and responses go back
        // through commandManager.
        taskFactory.addCommandSource(createCommandFactory());
        taskFactory.setResponseListener(commandManager);
        commandManager.setTaskFactory(taskFactory);
    }

    private void teardownPlugin() {
        // There is nothing to stop if the plugin was never initialized, for example when auto-init
        // is disabled and initializePlugin was not called.
        if (!initialized) return;

        commandManager.stop();
        telemetryPublisher.stopServer();
        initialized = false;
    }

    protected CommandServer createCommandManager() {
        return new CommandServer();
    }

    protected DroneStateTracker createDroneStateManager() {
        return new DroneStateTracker(new DroneState());
    }

    private void createTelemetryServer() {
        telemetryPublisher = new TelemetryPublisher(droneStateTracker, commandManager);
    }


    protected abstract com.synetec.libplugins.plugin.command.commands.CommandFactory createCommandFactory();

    protected abstract TakeOffItemController createTakeOffItemController();

    protected abstract void onPluginInitialized();

    protected boolean isAutoInitEnabled() {
        return true;
    }

    private void replyTcpPort(Messenger replyTo) {
        // what is the COMMAND_TCP_PORT ordinal (0), arg1 carries the port, and arg2 is unused at
        // 0.
        Message message = Message.obtain(null, ServiceCommand.COMMAND_TCP_PORT.ordinal(), commandManager.getPort(),  0);

        try {
            replyTo.send(message);
        } catch (RemoteException e) {
            // If the client is gone, the reply is lost and only logged.
            logger.error(e.toString());
        }
    }

    private void flushPendingMessengers() {
        // Answers queued clients in arrival order until the queue is empty.
        while (!pendingMessengers.isEmpty()) {
            replyTcpPort(pendingMessengers.remove());
        }
    }

    protected DroneStateTracker getDroneStateTracker() {
        return droneStateTracker;
    }

    protected TakeOffItemController getTakeOffItemController() {
        return takeOffItemController;
    }

    protected CommandServer getCommandManager() {
        return commandManager;
    }

    protected MessageDispatcher getMessageBus() {
        return messageBus;
    }

    final class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ServiceCommand[] commands = ServiceCommand.values();
            // Rejects what values outside the enum's ordinals before indexing, so an unknown
            // command is logged and ignored.
            if (msg.what < 0 || msg.what >= commands.length) {
                logger.warn("Unknown service command: {}", msg.what);
                return;
            }
            ServiceCommand command = commands[msg.what];
            switch (command) {
                case COMMAND_TCP_PORT:
                    // Before the command server runs there is no port to give, so the client's
                    // replyTo is queued for onStarted to flush.
                    if (commandManager != null && commandManager.isRunning()) {
                        replyTcpPort(msg.replyTo);
                        break;
                    } else {
                        pendingMessengers.add(msg.replyTo);
                        break;
                    }
                case COMMAND_REGISTER_VIDEO_SURFACE:
                    logger.trace("COMMAND_REGISTER_VIDEO_SURFACE received");
                    // msg.obj must be a Surface; it is passed straight to the subclass.
                    registerVideoSurface((Surface) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    protected abstract void registerVideoSurface(Surface surface);
}
