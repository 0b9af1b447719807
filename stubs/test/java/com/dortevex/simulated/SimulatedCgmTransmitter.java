// Device stand-in: a simulated CGM transmitter on Robolectric's Bluetooth shadows, for the tests
// and the example. It advertises its lot as its name and offers the CGM, device information and
// battery services of CgmUuids. It answers every CGM Specific Ops and Record Access Control Point
// command CGMSManager sends, with an E2E-CRC, keeps what it is told (session start, calibration,
// factory code) and the readings it measures, and notifies measurements in the layout of its
// device type (1, or 2 for parseReadingM2).
package com.dortevex.simulated;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import ble.sdk.common.support.data.util.Crc16;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.UUID;

import sdk.ble.core.profile.cgm.CgmUuids;

public class SimulatedCgmTransmitter {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RESPONSE = 28;
    private static final int SUCCESS = 1;

    public final String address;
    public final String lot;
    public final int deviceType;
    public byte[] pin = {1, 2, 3, 4};
    public int batteryLevel = 87;
    public boolean running;
    public boolean refuseConnection;
    /** The last calibration: its type and value, as the command carries them. */
    public int calibrationType = -1;
    public int calibrationValue = -1;
    public int factoryCode = -1;
    /** Readings by time offset in minutes, in mmol/L. */
    public final TreeMap<Integer, Double> records = new TreeMap<>();
    private byte[] sessionStartTime = new byte[9];
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback client;
    private BluetoothGattCharacteristic measurement;

    public SimulatedCgmTransmitter(String address, String lot, int deviceType) {
        this.address = address;
        this.lot = lot;
        this.deviceType = deviceType;
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        device = manager.getAdapter().getRemoteDevice(address);
        shadowOf(device).setName(lot);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** The transmitter's software: "1.0.9" for type 1, "2.0.1" for type 2. */
    public String transmitterSoftware() {
        return deviceType == 1 ? "1.0.9" : "2.0.1";
    }

    /** Switches the phone's Bluetooth on and makes this transmitter seen by every scan from now on. */
    public SimulatedCgmTransmitter advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        byte[] name = lot.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(new byte[]{2, 0x01, 0x06, (byte) (name.length + 1), 0x09});
        record.writeBytes(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -60, 0));
        return this;
    }

    /** Measures a reading at a time offset: it is stored and, while connected, notified live. */
    public void measure(int timeOffset, double glucose) {
        records.put(timeOffset, glucose);
        if (gatt != null) {
            send(measurement, measurementPacket(timeOffset, glucose));
        }
    }

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        client = shadowGatt.getGattCallback();
        if (refuseConnection) {
            client.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        BluetoothGattService cgm = new BluetoothGattService(CgmUuids.CGM_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = characteristic(cgm, CgmUuids.CGM_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        // The features: E2E-CRC supported (bit 12); type 1, sample location 5.
        characteristic(cgm, CgmUuids.CGM_FEATURE, BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{0, 0x10, 0, 0x51});
        BluetoothGattCharacteristic status = characteristic(cgm, CgmUuids.CGM_STATUS, BluetoothGattCharacteristic.PROPERTY_READ, null);
        BluetoothGattCharacteristic sessionStart = characteristic(cgm, CgmUuids.CGM_SESSION_START_TIME,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, null);
        BluetoothGattCharacteristic controlPoint = characteristic(cgm, CgmUuids.CGM_SPECIFIC_OPS_CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
        BluetoothGattCharacteristic racp = characteristic(cgm, CgmUuids.RECORD_ACCESS_CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
        BluetoothGattService info = new BluetoothGattService(CgmUuids.DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(info, CgmUuids.SENSOR_FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ, "S1.2".getBytes(StandardCharsets.UTF_8));
        characteristic(info, CgmUuids.TRANSMITTER_FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ, transmitterSoftware().getBytes(StandardCharsets.UTF_8));
        BluetoothGattService battery = new BluetoothGattService(CgmUuids.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = characteristic(battery, CgmUuids.BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ, null);
        for (BluetoothGattService service : new BluetoothGattService[]{cgm, info, battery}) {
            shadowGatt.addDiscoverableService(service);
            service.getCharacteristics().forEach(shadowGatt::allowCharacteristicNotification);
        }
        shadowGatt.setGattCallback(new ForwardingGattCallback(client) {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    SimulatedCgmTransmitter.this.gatt = null;
                }
                super.onConnectionStateChange(g, gattStatus, newState);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int gattStatus) {
                // Reads answer the current state.
                int timeOffset = records.isEmpty() ? 0 : records.lastKey();
                // Bit 0: session stopped; bit 1: battery not low; byte 4 non-zero: sensor attached.
                status.setValue(new byte[]{(byte) timeOffset, (byte) (timeOffset >> 8), (byte) ((running ? 0 : 1) | 0x02), 0, 1});
                level.setValue(new byte[]{(byte) batteryLevel});
                sessionStart.setValue(sessionStartTime);
                super.onCharacteristicRead(g, characteristic, gattStatus);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int gattStatus) {
                super.onCharacteristicWrite(g, characteristic, gattStatus);
                byte[] command = characteristic.getValue();
                if (characteristic == controlPoint) {
                    send(controlPoint, withCrc(controlPoint(command)));
                } else if (characteristic == racp) {
                    recordAccess(racp, command);
                }
            }
        });
        this.gatt = gatt;
        shadowGatt.notifyConnection(address);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private byte[] controlPoint(byte[] command) {
        int opCode = (command[0] & 0xFF) | (command[1] & 0xFF) << 8;
        switch (opCode) {
            case 25084: // start the CGM
            case 26: // start the session
                running = true;
                return new byte[]{RESPONSE, command[0], SUCCESS};
            case 2: // communication interval: 5 minutes
                return new byte[]{3, 5};
            case 41570: // measurement interval 5 minutes, warm-up 2 hours
                return new byte[]{RESPONSE, command[0], 5, 2};
            case 42082: // the transmitter's defined pin
                return new byte[]{RESPONSE, command[0], pin[0], pin[1], pin[2], pin[3]};
            case 257: // communication interval set
            case 64097: // session start time: year (2), month, day, hour, minute, second, time zone, DST
                if (opCode == 64097) {
                    sessionStartTime = Arrays.copyOfRange(command, 2, 11);
                }
                return new byte[]{RESPONSE, command[0], SUCCESS};
            case 29: // factory calibration code
                factoryCode = (command[2] & 0xFF) | (command[3] & 0xFF) << 8;
                return new byte[]{RESPONSE, command[0], SUCCESS};
            default:
                if (command[0] == 4 && command.length == 13) { // calibration: type, then value at 8
                    calibrationType = (command[1] & 0xFF) | (command[2] & 0xFF) << 8;
                    calibrationValue = (command[8] & 0xFF) | (command[9] & 0xFF) << 8;
                    return new byte[]{RESPONSE, 4, SUCCESS};
                }
                // A key: acknowledged by answering its bytes.
                return new byte[]{RESPONSE, command[0], command[1], command[2], command[3]};
        }
    }

    private void recordAccess(BluetoothGattCharacteristic racp, byte[] command) {
        if (command[0] == 4) { // number of stored records
            send(racp, new byte[]{5, 0, (byte) records.size(), (byte) (records.size() >> 8)});
        } else if (command[0] == 1) { // stored records with time offsets within a range
            int from = (command[3] & 0xFF) | (command[4] & 0xFF) << 8;
            int to = (command[5] & 0xFF) | (command[6] & 0xFF) << 8;
            records.subMap(from, true, to, true).forEach((timeOffset, glucose) -> send(measurement, measurementPacket(timeOffset, glucose)));
            send(racp, new byte[]{6, 0, 1, (byte) (records.subMap(from, true, to, true).isEmpty() ? 6 : SUCCESS)});
        } else { // abort, or anything else: done
            send(racp, new byte[]{6, 0, command[0], SUCCESS});
        }
    }

    /** Type 1: length 8, flags 0, glucose in tenths, time offset, CRC. Type 2: length 13 with more fields. */
    private byte[] measurementPacket(int timeOffset, double glucose) {
        if (deviceType == 1) {
            int raw = (int) Math.round(glucose * 10);
            return withCrc(new byte[]{8, 0, (byte) raw, (byte) ((raw >> 8) & 0x0F), (byte) timeOffset, (byte) (timeOffset >> 8)});
        }
        int raw = (int) Math.round(glucose * 100);
        // Flags: SFLOAT, trend and calibration code; the trend 1.25 in hundredths.
        return withCrc(new byte[]{13, 0x23, (byte) raw, (byte) ((raw >> 8) & 0x0F), (byte) timeOffset, (byte) (timeOffset >> 8), 0, 0, 0, 125, 0});
    }

    private static byte[] withCrc(byte[] packet) {
        byte[] framed = Arrays.copyOf(packet, packet.length + 2);
        int crc = Crc16.calculate(packet, 0, packet.length);
        framed[packet.length] = (byte) crc;
        framed[packet.length + 1] = (byte) (crc >> 8);
        return framed;
    }

    private void send(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        client.onCharacteristicChanged(gatt, characteristic, value);
    }
}
