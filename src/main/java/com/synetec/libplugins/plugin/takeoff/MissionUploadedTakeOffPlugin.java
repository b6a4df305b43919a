/*
 * Keeps a takeoff checklist item that waits for the mission upload. Between start and stop it
 * listens on the message bus for MissionUploadedMessage, sets the state to succeeded when the
 * message has no error and to failed when it has one, then notifies the controller. getTakeOffItem
 * maps the current state to an item with a fixed id and a localized text.
 */
package com.synetec.libplugins.plugin.takeoff;

import android.content.res.Resources;

import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemState;
import com.synetec.libplugins.PluginContextHolder;
import com.synetec.libplugins.R;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.plugin.utils.MessageListener;
import com.synetec.libplugins.protocol.message.response.MissionUploadedMessage;

/**
 * Takeoff mission uploaded item, waiting until mission upload is done.
 */
public class MissionUploadedTakeOffPlugin extends TakeOffItemPlugin {

    private MessageDispatcher messageBus;
    /**
     * Starts in progress, so until an upload result arrives the item shows the progress text.
     */
    private TakeOffItemState state = TakeOffItemState.STATE_IN_PROGRESS;

    /**
     * Runs on whatever thread dispatches bus messages; all other message types are ignored.
     */
    private MessageListener messageListener = message -> {
        if (message instanceof MissionUploadedMessage) {
            if (!((MissionUploadedMessage) message).hasError()) {
                state = TakeOffItemState.STATE_SUCCEEDED;
            } else {
                state = TakeOffItemState.STATE_FAILED;
            }
            notifyListener();
        }
    };

    public MissionUploadedTakeOffPlugin(MessageDispatcher messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public TakeOffItem getTakeOffItem() {
        Resources res = PluginContextHolder.getContext().getResources();
        switch (state) {
            case STATE_SUCCEEDED:
                return new TakeOffItem(
                        "SYNETEC-MISSIONUPLOADED", state,
                        res.getString(R.string.takeoffitem_mission_uploaded_success));

            case STATE_FAILED:
            // A warning state shares the failure text.
            case STATE_WARNING:
                return new TakeOffItem(
                        "SYNETEC-MISSIONUPLOADED", state,
                        res.getString(R.string.takeoffitem_mission_uploaded_failed));

            // In progress, unknown and every other state show the progress text.
            default:
                return new TakeOffItem(
                        "SYNETEC-MISSIONUPLOADED", state,
                        res.getString(R.string.takeoffitem_mission_uploaded_progress));
        }
    }

    @Override
    public void start() {
        messageBus.addListener(messageListener);
    }

    @Override
    public void stop() {
        // Once removed, later upload results no longer change the state.
        messageBus.removeListener(messageListener);
    }
}
