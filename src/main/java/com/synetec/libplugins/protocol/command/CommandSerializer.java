/*
 * Provides one shared Gson that turns commands into JSON and back. Fields declared as Message or
 * MissionItem are resolved to concrete classes by reading the element's "type" string in GsonFire
 * type selectors. Byte arrays travel as single-line Base64 strings. NaN and infinite numbers are
 * written instead of rejected. toJson and fromJson both go through getInstance, which builds the
 * singleton on first use.
 */
package com.synetec.libplugins.protocol.command;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.synetec.datastructs.mission.ApproachSectorMissionItem;
import com.synetec.datastructs.mission.CircularWaypointMissionItem;
import com.synetec.datastructs.mission.GimbalPitchMissionItem;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.MissionItemType;
import com.synetec.datastructs.mission.ReturnToLaunchMissionItem;
import com.synetec.datastructs.mission.SpeedMissionItem;
import com.synetec.datastructs.mission.TakeoffMissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command (de)serialization based on GSON
 * This class is a singleton
 */
public class CommandSerializer {

    private static final Logger log = LoggerFactory.getLogger(CommandSerializer.class);
    /**
     * Assigned inside the private constructor, so it stays null until getInstance has created
     * mInstance.
     */
    private static Gson mGson;
    private static CommandSerializer mInstance;

    private CommandSerializer() {
        GsonFireBuilder typeSelectors = new GsonFireBuilder();
        typeSelectors.registerTypeSelector(Message.class, generateMessageTypeSelector());
        typeSelectors.registerTypeSelector(MissionItem.class, generateMissionItemTypeSelector());

        GsonBuilder gsonBuilder = typeSelectors.createGsonBuilder();
        // Gson rejects NaN and Infinity by default; this makes it write them as the literals NaN
        // and Infinity.
        gsonBuilder.serializeSpecialFloatingPointValues();
        // Replaces Gson's default array-of-numbers form for byte[]. For example, bytes 1, 2, 3
        // become the string "AQID".
        gsonBuilder.registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter());

        mGson = gsonBuilder.create();
    }

    /**
     * Synchronized so that concurrent first calls run the constructor once. Every caller then gets
     * the same Gson.
     */
    public static synchronized Gson getInstance() {
        if (mInstance == null) {
            mInstance = new CommandSerializer();
        }
        return mGson;
    }

    public static String toJson(Object object) {
        return getInstance().toJson(object);
    }

    public static Command fromJson(String json) {
        // Parses the top-level JSON as a Command. Exceptions from Gson or from the type selectors
        // reach the caller unchanged.
        return getInstance().fromJson(json, Command.class);

    }

    private static TypeSelector<Message> generateMessageTypeSelector() {
        return jsonElement -> {
            // valueOf throws IllegalArgumentException when "type" names no MessageType constant. A
            // missing "type" field makes get return null, so getAsString throws
            // NullPointerException. A non-object element makes getAsJsonObject throw
            // IllegalStateException.
            MessageType messageType = MessageType.valueOf(
                    jsonElement.getAsJsonObject().get("type").getAsString());

            // Example: {"type":"START_MISSION", ...} selects StartMissionCommand, and Gson then
            // fills that class's fields from the same object.
            switch (messageType) {
                case ABORT_MISSION:
                    return AbortMissionCommand.class;
                case RETURN_TO_LAUNCH:
                    return ReturnToLaunchCommand.class;
                case ABORT_RETURN_TO_LAUNCH:
                    return AbortReturnToLaunchCommand.class;
                case SET_APPROACH_SECTOR:
                    return SetApproachSectorCommand.class;
                case BROADCAST:
                    return BroadcastCommand.class;
                case BEGIN_TAKEOFF_ITEM_LIST:
                    return BeginTakeoffItemListCommand.class;
                case END_TAKEOFF_ITEM_LIST:
                    return EndTakeoffItemListCommand.class;
                case CONNECT:
                    return ConnectCommand.class;
                case DISCONNECT:
                    return DisconnectCommand.class;
                case NAVIGATION_VECTOR:
                    return NavigationVectorCommand.class;
                case GENERATE_MISSION:
                    return GenerateMissionCommand.class;
                case START_MISSION:
                    return StartMissionCommand.class;
                case TAKE_PICTURE:
                    return TakePictureCommand.class;
                case LIST_MISSION_PICTURES:
                    return ListMissionPicturesCommand.class;
                case FETCH_MISSION_PICTURES:
                    return FetchMissionPicturesCommand.class;
                case ABORT_FETCH_MISSION_PICTURES:
                    return AbortFetchMissionPicturesCommand.class;
                case TELEMETRY_TCP_PORT:
                    return TelemetryTCPPortCommand.class;
                case ENABLE_VIDEO:
                    return EnableVideoCommand.class;
                case START_VIDEO_STREAM:
                    return StartVideoStreamCommand.class;
                case DISABLE_VIDEO:
                    return DisableVideoCommand.class;
                case ENABLE_LIVE_PREVIEW:
                    return EnableLivePreviewCommand.class;
                case DISABLE_LIVE_PREVIEW:
                    return DisableLivePreviewCommand.class;
                case SET_LOCALE:
                    return SetLocaleCommand.class;
                case NAVIGATION_EMERGENCY:
                    return NavigationEmergencyCommand.class;
                case NAVIGATION_TAKEOFF:
                    return NavigationTakeoffCommand.class;
                case NAVIGATION_LANDING:
                    return NavigationLandCommand.class;
                case CUSTOM_COMMAND:
                    return CustomCommand.class;
                case PLUGIN_EVENT:
                    return PluginEventCommand.class;

                // Known message types with no command class here are logged. Returning null leaves
                // GsonFire to use the declared type.
                default:
                    log.warn(messageType + " not treated. Using Gson default behavior...");
                    return null;
            }
        };
    }

    private static TypeSelector<MissionItem> generateMissionItemTypeSelector() {
        return jsonElement -> {
            // Fails in the same ways as the message selector, but against MissionItemType
            // constants.
            MissionItemType type = MissionItemType.valueOf(
                    jsonElement.getAsJsonObject().get("type").getAsString());

            // Example: {"type":"MISSION_ITEM_SPEED", ...} is read as a SpeedMissionItem.
            switch (type) {
                case MISSION_ITEM_WAYPOINT:
                    return WaypointMissionItem.class;
                case MISSION_ITEM_CIRCULAR_WAYPOINT:
                    return CircularWaypointMissionItem.class;
                case MISSION_ITEM_SPEED:
                    return SpeedMissionItem.class;
                case MISSION_ITEM_GIMBAL_PITCH:
                    return GimbalPitchMissionItem.class;
                case MISSION_ITEM_TAKEOFF:
                    return TakeoffMissionItem.class;
                case MISSION_ITEM_RETURN_TO_LAUNCH:
                    return ReturnToLaunchMissionItem.class;
                case MISSION_ITEM_APPROACH_SECTOR:
                    return ApproachSectorMissionItem.class;
                // Unlisted mission item types return null without any log entry.
                default:
                    return null;
            }
        };
    }

    /**
     * Registered for the byte[] hierarchy so that reading and writing use the same Base64 flags.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonDeserializer<byte[]>, JsonSerializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // getAsString throws if the element is not a primitive. NO_WRAP expects no line
            // breaks, matching serialize.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // NO_WRAP keeps the output on one line instead of inserting a newline every 76
            // characters.
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
