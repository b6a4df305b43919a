/*
 * Builds and runs the takeoff checklist for a mission. The command from createMissionCommand stops
 * the current items and builds a connection item, a mission-upload item for waypoint missions and
 * the subclass's items for the mode. It sends them as one list on the command's channel, then
 * starts them. Afterwards each item reports changes through sendItem, which sends single items to
 * the response listener given at construction; the clear command only stops and detaches the
 * current items.
 */
package com.synetec.libplugins.plugin.takeoff;

import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemList;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.protocol.message.response.TakeOffItemMessage;
import com.synetec.libplugins.protocol.message.response.TakeoffItemListMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TakeOffItemController {

    public static final String TAG = TakeOffItemController.class.getSimpleName();

    /**
     * Replaced by each mission command; starts empty, so clearing before the first mission does
     * nothing.
     */
    private List<TakeOffItemPlugin> items = new CopyOnWriteArrayList<>();
    private final ResponseListener responseListener;
    private final MessageDispatcher messageBus;

    public TakeOffItemController(final ResponseListener responseListener,
                                 final MessageDispatcher messageBus) {
        this.responseListener = responseListener;
        this.messageBus = messageBus;
    }

    public ChannelCommand createMissionCommand(final MissionMode mode) {
        return new ChannelCommand() {
            @Override
            public void execute() {
                // Old items are detached and stopped before the list is replaced, so they no
                // longer report updates.
                clearItems();
                items = buildItems(mode);
                // Uses the channel set on the returned command, which can differ from the
                // constructor's response listener.
                sendItemList(getChannel());
            }
        };
    }

    /**
     * Constructs a list of take off items based on the given mode and the drone operations.
     *
     * @param missionMode The mode for which we build the list.
     * @return A new list with all items for the given mode.
     */
    private List<TakeOffItemPlugin> buildItems(MissionMode missionMode) {
        // For example WAYPOINT gives connection, mission uploaded, then the mode items; any other
        // mode leaves out the mission-uploaded item.
        List<TakeOffItemPlugin> items = createDefaultItems(missionMode);
        items.addAll(createModeItems(missionMode));

        for (TakeOffItemPlugin item : items) {
            // Each item reports back to this controller through sendItem.
            item.setListener(this);
        }

        return items;
    }

    public ChannelCommand createClearCommand() {
        return new ChannelCommand() {
            @Override
            public void execute() {
                clearItems();
            }
        };
    }

    protected void sendItemList(ResponseListener channel) {
        List<TakeOffItem> list = new ArrayList<>();
        for (TakeOffItemPlugin item : items) {
            list.add(item.getTakeOffItem());
        }

        TakeOffItemList takeOffItemList = new TakeOffItemList(list);
        channel.onResponse(new TakeoffItemListMessage(takeOffItemList));

        // Items start only after the full list is sent, so their single-item updates follow it.
        for (TakeOffItemPlugin item : items) {
            item.start();
        }
    }

    public void sendItem(TakeOffItem item) {
        responseListener.onResponse(new TakeOffItemMessage(item));
    }

    private void clearItems() {
        for (TakeOffItemPlugin item : items) {
            // Detaching first makes notifyListener return early if the item changes state while
            // stopping.
            item.setListener(null);
            item.stop();
        }
    }

    private List<TakeOffItemPlugin> createDefaultItems(MissionMode mode) {
        List<TakeOffItemPlugin> takeoffItems = new ArrayList<>();
        takeoffItems.add(new ConnectionTakeOffPlugin(messageBus));

        if (mode == MissionMode.WAYPOINT) {
            takeoffItems.add(createMissionUploadedItem());
        }

        return takeoffItems;
    }

    /**
     * Subclasses may override this to supply a different mission-upload item.
     */
    protected TakeOffItemPlugin createMissionUploadedItem() {
        return new MissionUploadedTakeOffPlugin(messageBus);
    }

    /**
     * Creates a list of takeoff items for the given mode.
     *
     * @param missionMode The mode for which we build the list.
     * @return A list with all checkItems for the given mode.
     */
    protected abstract List<TakeOffItemPlugin> createModeItems(MissionMode missionMode);
}
