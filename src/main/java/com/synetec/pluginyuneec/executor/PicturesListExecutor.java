/*
 * Channel command that lists the mission pictures on the drone and sends them over the channel as
 * a single list message. Descriptors are collected after a delayed subscription. On error an empty
 * list is sent together with a localized failure descriptor.
 */
package com.synetec.pluginyuneec.executor;

import android.content.res.Resources;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.pluginyuneec.R;
import com.synetec.pluginyuneec.mission.MissionPicturesLister;
import com.synetec.pluginyuneec.mission.SubscriptionDelay;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PicturesListExecutor extends ChannelCommand {
    private static final Logger log = LoggerFactory.getLogger(PicturesListExecutor.class);
    private final Resources resources;
    private final MissionPicturesLister droneMedia;

    public PicturesListExecutor(Resources resources, MissionPicturesLister droneMedia) {
        this.resources = resources;
        this.droneMedia = droneMedia;
    }

    @Override
    public void execute() {
        // toList emits only when the descriptor stream completes, so an empty stream sends an
        // empty list and a stream that never completes sends nothing. The subscription is not
        // kept.
        droneMedia.getPictureDescriptors()
                .compose(SubscriptionDelay.delayedSubscription())
                .toList()
                .subscribe(
                    (List<MissionPicturesListMessage.PictureDescriptor> list) -> getChannel().onResponse(new MissionPicturesListMessage(list)),
                    this::onError
                );
    }

    private void onError(Throwable e) {
        log.error("Error retrieving media list from drone.", e);
        ErrorDescriptor errorDescriptor = new ErrorDescriptor(ErrorDescriptor.ErrorCode.FAILED,
                resources.getString(R.string.error_unable_to_retrieve_list_of_acquired_images));
        // The empty list is sent with the error, so the receiver gets a list message on both
        // paths.
        getChannel().onResponse(new MissionPicturesListMessage(new ArrayList<>(), errorDescriptor));
    }
}
