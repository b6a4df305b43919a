/*
 * Declares the mission operations that callers need: sending a list of SDK mission items, and
 * starting and pausing the mission. DefaultMissionGateway backs these directly with SDK Mission
 * calls.
 */
package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Mission;
import com.yuneec.sdk.MissionItem;

import java.util.ArrayList;

/**
 * Every method returns void, so each outcome reaches the caller only through the listener it
 * passes.
 */
public interface MissionGateway {
    /** @see Mission#sendMissionAsync(ArrayList, Mission.ResultListener) */
    void sendMission(ArrayList<MissionItem> missionItems, Mission.ResultListener resultListener);
    /** @see Mission#startMissionAsync(Mission.ResultListener) */
    void startMission(Mission.ResultListener resultListener);
    /** @see Mission#pauseMissionAsync(Mission.ResultListener) */
    void pauseMission(Mission.ResultListener resultListener);
}
