/*
 * Turns the messages a plugin sends to its host into JSON and back, through one lazily built Gson.
 * Writing uses the message's runtime class. Reading always asks for the base Message class. A
 * GsonFire type selector registered on that class reads the object's "type" field and names the
 * concrete class to build, so each MessageType a host must receive needs a case in the switch
 * below. The Gson is created on the first call in either direction and reused by every later call.
 */
package com.synetec.libplugins.protocol.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.CameraAttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.CameraFirmwareMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.ControllerFirmwareMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneFirmwareMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageLocationMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.GeofenceMessage;
import com.synetec.libplugins.protocol.message.dronestate.HomePointMessage;
import com.synetec.libplugins.protocol.message.dronestate.MagnetometerCalibrationMessage;
import com.synetec.libplugins.protocol.message.dronestate.NetworkMessage;
import com.synetec.libplugins.protocol.message.dronestate.PitotCalibrationMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.RCBatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.RadiometricCalibrationMessage;
import com.synetec.libplugins.protocol.message.dronestate.SatellitesMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.plugin.LogMessage;
import com.synetec.libplugins.protocol.message.response.CustomMessage;
import com.synetec.libplugins.protocol.message.response.DroneAlertMessage;
import com.synetec.libplugins.protocol.message.response.LivePhotoDownloadedMessage;
import com.synetec.libplugins.protocol.message.response.LivePhotoSessionStatusMessage;
import com.synetec.libplugins.protocol.message.response.LivePreviewCapturedMessage;
import com.synetec.libplugins.protocol.message.response.MagnetometerCalibrationPresenterMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesFetchedMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.libplugins.protocol.message.response.MissionUploadedMessage;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.libplugins.protocol.message.response.NotSubscribedMessage;
import com.synetec.libplugins.protocol.message.response.PictureFetchedMessage;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.synetec.libplugins.protocol.message.response.PluginEventMessage;
import com.synetec.libplugins.protocol.message.response.TakeOffItemMessage;
import com.synetec.libplugins.protocol.message.response.TakeoffItemListMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;
import com.synetec.libplugins.protocol.message.response.VideoParametersMessage;
import com.synetec.libplugins.protocol.message.response.WaypointMissionStateMessage;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message (de)serialization based on GSON, the counterpart of CommandSerializer for the messages
 * a plugin sends to its host. The Gson instance is built once and shared.
 */
public class MessageSerializer {

    /**
     * Used only to warn about message types the selector does not map.
     */
    private static final Logger log = LoggerFactory.getLogger(MessageSerializer.class);
    /**
     * Shared by every call once built; only getInstance reads or writes it, and it does so under
     * the class lock.
     */
    private static Gson mGson;

    /**
     * Synchronized so that two threads making their first call cannot both see null and build two
     * instances; after that, each call just returns the stored one.
     */
    private static synchronized Gson getInstance() {
        if (mGson == null) {
            GsonFireBuilder typeSelectors = new GsonFireBuilder();
            // The selector applies whenever the target type is Message, which is exactly the type
            // fromJson asks for.
            typeSelectors.registerTypeSelector(Message.class, generateMessageTypeSelector());

            // The GsonBuilder has to come from GsonFire so that the registered selector is wired
            // into the Gson it creates.
            GsonBuilder gsonBuilder = typeSelectors.createGsonBuilder();
            // Positions and attitudes carry NaN for unknown values.
            gsonBuilder.serializeSpecialFloatingPointValues();
            // Without the special floating point setting, Gson refuses to write NaN or infinity,
            // and toJson would throw instead.
            mGson = gsonBuilder.create();
        }
        return mGson;
    }

    /**
     * Gson's toJson(Object) takes the argument's runtime class, so a BatteryMessage is written
     * with its own fields, not just those declared on Message.
     */
    public static String toJson(Message message) {
        return getInstance().toJson(message);
    }

    /**
     * The JSON must be an object whose "type" field names a MessageType constant.
     */
    public static Message fromJson(String json) {
        // Malformed JSON or a failing type lookup surfaces as an unchecked exception from Gson or
        // from the selector; nothing here catches it.
        return getInstance().fromJson(json, Message.class);
    }

    /**
     * Maps the "type" field of a message JSON object to the concrete message class to create.
     */
    private static TypeSelector<Message> generateMessageTypeSelector() {
        return jsonElement -> {
            // A missing "type" member makes get return null, and getAsString then throws
            // NullPointerException. A non-object element makes getAsJsonObject throw. A name that
            // is not an exact, case-sensitive constant, such as "battery", makes valueOf throw
            // IllegalArgumentException.
            MessageType messageType = MessageType.valueOf(
                    jsonElement.getAsJsonObject().get("type").getAsString());

            // For example, {"type":"BATTERY", ...} returns BatteryMessage.class, and Gson then
            // fills that class's fields from the rest of the object.
            switch (messageType) {
                case ATTITUDE:
                    return AttitudeMessage.class;
                case BATTERY:
                    return BatteryMessage.class;
                case CAMERA_ATTITUDE:
                    return CameraAttitudeMessage.class;
                case CAMERA_FIRMWARE:
                    return CameraFirmwareMessage.class;
                case CONNECTED_DRONE:
                    return ConnectedDroneMessage.class;
                case CONNECTION_STATE:
                    return ConnectionStateMessage.class;
                case CONTROLLER_FIRMWARE:
                    return ControllerFirmwareMessage.class;
                case DRONE_FIRMWARE:
                    return DroneFirmwareMessage.class;
                case DRONE_STORAGE:
                    return DroneStorageMessage.class;
                case DRONE_STORAGE_LOCATION:
                    return DroneStorageLocationMessage.class;
                case FLYING_STATE:
                    return FlyingStateMessage.class;
                case GEOFENCE:
                    return GeofenceMessage.class;
                case HOME_POINT:
                    return HomePointMessage.class;
                case MAGNETOMETER_CALIBRATION:
                    return MagnetometerCalibrationMessage.class;
                case NETWORK:
                    return NetworkMessage.class;
                case PITOT_CALIBRATION:
                    return PitotCalibrationMessage.class;
                case POSITION:
                    return PositionMessage.class;
                case RADIOMETRIC_CALIBRATION:
                    return RadiometricCalibrationMessage.class;
                case RC_BATTERY:
                    return RCBatteryMessage.class;
                case SATELLITES:
                    return SatellitesMessage.class;
                case VELOCITY:
                    return VelocityMessage.class;
                case LOG:
                    return LogMessage.class;
                case PLUGIN_STATE:
                    return PluginStateMessage.class;
                case CUSTOM_MESSAGE:
                    return CustomMessage.class;
                case DRONE_ALERT:
                    return DroneAlertMessage.class;
                case LIVE_PHOTO_DOWNLOADED:
                    return LivePhotoDownloadedMessage.class;
                case LIVE_PHOTO_SESSION_STATUS:
                    return LivePhotoSessionStatusMessage.class;
                case LIVE_PREVIEW_CAPTURED:
                    return LivePreviewCapturedMessage.class;
                case MAGNETOMETER_PRESENTER:
                    return MagnetometerCalibrationPresenterMessage.class;
                case MISSION_PICTURES_FETCHED:
                    return MissionPicturesFetchedMessage.class;
                case MISSION_PICTURES_LIST:
                    return MissionPicturesListMessage.class;
                // MISSION_PICTURE_FETCHED, in the singular, maps to PictureFetchedMessage; the
                // plural MISSION_PICTURES_FETCHED above has its own class.
                case MISSION_PICTURE_FETCHED:
                    return PictureFetchedMessage.class;
                case MISSION_UPLOADED:
                    return MissionUploadedMessage.class;
                case NOT_IMPLEMENTED:
                    return NotImplementedMessage.class;
                case NOT_SUBSCRIBED:
                    return NotSubscribedMessage.class;
                case PICTURE_TAKEN:
                    return PictureTakenMessage.class;
                case PLUGIN_EVENT:
                    return PluginEventMessage.class;
                case TAKEOFF_ITEM:
                    return TakeOffItemMessage.class;
                case TAKEOFF_ITEM_LIST:
                    return TakeoffItemListMessage.class;
                case TELEMETRY_TCP_PORT:
                    // TelemetryTCPPortCommand is sent with this same type, so any JSON read here
                    // with TELEMETRY_TCP_PORT becomes the TelemetryTCPPort response, never the
                    // command.
                    return TelemetryTCPPort.class;
                case VIDEO_PARAMETERS:
                    return VideoParametersMessage.class;
                case WAYPOINT_MISSION_STATE:
                    return WaypointMissionStateMessage.class;

                // Commands travel the other way; they get a warning and Gson's default.
                default:
                    // A command type such as BROADCAST, which BroadcastCommand carries, logs
                    // "BROADCAST not treated. Using Gson default behavior...".
                    log.warn(messageType + " not treated. Using Gson default behavior...");
                    // Returning null rather than throwing lets deserialization go on for unmapped
                    // types; this warning is the only sign that none of the cases above matched.
                    return null;
            }
        };
    }
}
