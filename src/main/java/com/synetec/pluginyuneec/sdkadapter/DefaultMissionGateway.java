/*
 * Implements MissionGateway by forwarding mission upload, start and pause to the static SDK
 * Mission methods together with the caller's listener.
 */
package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Mission;
import com.yuneec.sdk.MissionItem;

import java.util.ArrayList;

/**
 * Default gateway for controlling and setting mission items.
 */
public class DefaultMissionGateway implements MissionGateway {
    /**
     * Default constructor.
     */
    public DefaultMissionGateway() {
        // default
    }

    @Override
    public void sendMission(final ArrayList<MissionItem> missionItems,
                            final Mission.ResultListener resultListener) {
        // The list is handed on exactly as given; no copy is made and no validation happens here.
        Mission.sendMissionAsync(missionItems, resultListener);
    }

    @Override
    public void startMission(final Mission.ResultListener resultListener) {
        Mission.startMissionAsync(resultListener);
    }

    @Override
    public void pauseMission(final Mission.ResultListener resultListener) {
        Mission.pauseMissionAsync(resultListener);
    }
}
