package com.synetec.libplugins.plugin.takeoff;

import com.synetec.datastructs.takeoffItem.TakeOffItem;

/**
 * {@link TakeOffItemPlugin} is the base class of all the different takeoff list items.
 * Each item checks a condition or waits for a response asynchronously after {@link #start()}.
 * As soon as its state changed, it calls {@link #notifyListener()}, which hands the item returned
 * by {@link #getTakeOffItem()} to the {@link TakeOffItemController} to be sent.
 * The state change can happen on a different thread than the caller's thread.
 */
public abstract class TakeOffItemPlugin {

    /**
     * {@link TakeOffItemController#sendItem(TakeOffItem)} is called as soon as a new
     * {@link TakeOffItem} is completed.
     */
    private TakeOffItemController listener;

    public abstract void start();

    public abstract void stop();

    /**
     * Sets the listener for callbacks when a new result is available.
     *
     * @param listener A callback for the new result.
     */
    public void setListener(TakeOffItemController listener) {
        this.listener = listener;
    }

    /**
     * Notifies the listener that a new {@link TakeOffItem} is available.
     */
    protected void notifyListener() {
        if (listener == null) {
            return;
        }

        listener.sendItem(getTakeOffItem());
    }


    public abstract TakeOffItem getTakeOffItem();
}
