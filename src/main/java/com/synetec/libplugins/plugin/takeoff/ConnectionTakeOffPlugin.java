/*
 * Keeps a takeoff checklist item for the drone connection. Between start and stop it listens on
 * the message bus, and each ConnectionStateMessage sets the state to succeeded when CONNECTED or
 * to failed for any other state, then notifies the controller. getTakeOffItem turns the current
 * state into an item with a fixed id and a localized text chosen by that state.
 */
package com.synetec.libplugins.plugin.takeoff;

import android.content.res.Resources;

import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemState;
import com.synetec.libplugins.PluginContextHolder;
import com.synetec.libplugins.R;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.plugin.utils.MessageListener;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;

/**
 * Takeoff connection item, testing if we are still connected.
 */
public class ConnectionTakeOffPlugin extends TakeOffItemPlugin {

    private MessageDispatcher messageBus;
    /**
     * Starts unknown, so a list sent before any connection message shows the unknown text.
     */
    private TakeOffItemState state = TakeOffItemState.STATE_UNKNOWN;

    /**
     * Runs on whatever thread dispatches bus messages; all other message types are ignored.
     */
    private MessageListener messageListener = message -> {
        if (message instanceof ConnectionStateMessage) {
            if (((ConnectionStateMessage) message).getConnectionState().getState()
                    == ConnectionState.State.CONNECTED) {
                state = TakeOffItemState.STATE_SUCCEEDED;
            } else {
                state = TakeOffItemState.STATE_FAILED;
            }
            // Sends the updated item only while a controller is attached.
            notifyListener();
        }
    };

    public ConnectionTakeOffPlugin(MessageDispatcher messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public TakeOffItem getTakeOffItem() {
        Resources res = PluginContextHolder.getContext().getResources();
        // Unknown and every other state fall to the default unknown text.
        switch (state) {
            case STATE_SUCCEEDED:
                return new TakeOffItem(
                        "SYNETEC-CONNECTION", state,
                        res.getString(R.string.takeoffitem_connection_success));

            case STATE_FAILED:
                return new TakeOffItem(
                        "SYNETEC-CONNECTION", state,
                        res.getString(R.string.takeoffitem_connection_failed));

            default:
                return new TakeOffItem(
                        "SYNETEC-CONNECTION", state,
                        res.getString(R.string.takeoffitem_connection_unknown));
        }
    }

    @Override
    public void start() {
        messageBus.addListener(messageListener);
    }

    @Override
    public void stop() {
        // Once removed, later connection messages no longer change the state.
        messageBus.removeListener(messageListener);
    }

}
