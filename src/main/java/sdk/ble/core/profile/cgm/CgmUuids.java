package sdk.ble.core.profile.cgm;

import java.util.UUID;

/** The services and characteristics of a CGM transmitter, by their Bluetooth assigned numbers. */
public class CgmUuids {
    public static final UUID CGM_SERVICE = uuid(0x181F);
    public static final UUID CGM_MEASUREMENT = uuid(0x2AA7);
    public static final UUID CGM_FEATURE = uuid(0x2AA8);
    public static final UUID CGM_STATUS = uuid(0x2AA9);
    public static final UUID CGM_SESSION_START_TIME = uuid(0x2AAA);
    public static final UUID CGM_SPECIFIC_OPS_CONTROL_POINT = uuid(0x2AAC);
    public static final UUID RECORD_ACCESS_CONTROL_POINT = uuid(0x2A52);

    public static final UUID DEVICE_INFO_SERVICE = uuid(0x180A);
    // Manufacturer name, model number, serial number and hardware revision.
    public static final UUID FIRST_INFO_CHARACTERISTIC = uuid(0x2A29);
    public static final UUID SECOND_INFO_CHARACTERISTIC = uuid(0x2A24);
    public static final UUID THIRD_INFO_CHARACTERISTIC = uuid(0x2A25);
    public static final UUID FOURTH_INFO_CHARACTERISTIC = uuid(0x2A27);
    // The sensor's firmware revision and the transmitter's software revision.
    public static final UUID SENSOR_FIRMWARE = uuid(0x2A26);
    public static final UUID TRANSMITTER_FIRMWARE = uuid(0x2A28);

    public static final UUID BATTERY_SERVICE = uuid(0x180F);
    public static final UUID BATTERY_LEVEL = uuid(0x2A19);

    private static UUID uuid(int assignedNumber) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", assignedNumber));
    }
}
