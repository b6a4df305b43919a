/*
 * Builds command tasks that all share one command builder, and gives each new task the response
 * channel and telemetry publisher held here.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.plugin.command.commands.CommandBuilder;
import com.synetec.libplugins.plugin.command.commands.CommandFactory;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.protocol.command.Command;

public class CommandTaskFactory {
    private CommandBuilder provider;
    private ResponseListener responseListener;
    private TelemetryPublisher telemetryPublisher;

    public CommandTaskFactory() {
        this.provider = new CommandBuilder();
    }

    /**
     * Hands the command source to the shared builder, so it applies to every task, including ones
     * already created.
     */
    public void addCommandSource(CommandFactory factory) {
        provider.setFactory(factory);
    }

    public void setResponseListener(final ResponseListener responseListener) {
        this.responseListener = responseListener;
        // The builder's channel changes at once; tasks created earlier keep their own listener
        // field.
        provider.setChannel(responseListener);
    }

    public void setTelemetryPublisher(TelemetryPublisher telemetryPublisher) {
        this.telemetryPublisher = telemetryPublisher;
    }

    public CommandTask createTask(Command command) {
        CommandTask task = new CommandTask(command);
        // The provider is set first because the task's setResponseListener writes the channel into
        // it.
        task.setProvider(provider);
        task.setResponseListener(responseListener);
        task.setTelemetryPublisher(telemetryPublisher);
        return task;
    }

}
