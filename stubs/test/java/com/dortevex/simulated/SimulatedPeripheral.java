// Device stand-in: a simulated BLE peripheral on Robolectric's Bluetooth shadows, for the tests
// and the example. It advertises a name, accepts (or refuses) a connection, offers one service
// with a readable, a writable (and readable) and a notifying characteristic, answers reads with
// their values and, after each write, notifies the written bytes in reverse order.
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The constructor registers onConnect as the connection interceptor for this address, so a
 * connection attempt from the app runs it: it either reports the refusal as a disconnection with
 * status 133, or builds the service, puts a ForwardingGattCallback in front of the app's callback
 * so that writes are echoed in reverse as notifications, lists the device as connected with the
 * shadowed manager, and only then signals the connection; advertise works on its own and may come
 * before or after.
 */
public class SimulatedPeripheral {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITABLE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID READABLE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFYING = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;
    public final byte[] scanRecord;
    public byte[] readValue = {1, 2, 3};
    public boolean refuseConnection;
    private final BluetoothManager manager;
    private final BluetoothDevice device;

    public SimulatedPeripheral(String address, String name) {
        this.address = address;
        this.name = name;
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(new byte[]{2, 0x01, 0x06, (byte) (name.length() + 1), 0x09});
        record.writeBytes(name.getBytes(StandardCharsets.UTF_8));
        this.scanRecord = record.toByteArray();
        manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        device = manager.getAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Switches the phone's Bluetooth on and makes this peripheral seen by every scan from now on. */
    public SimulatedPeripheral advertise() {
        BluetoothAdapter adapter = manager.getAdapter();
        adapter.enable();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), -50, 0));
        return this;
    }

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattCallback client = shadowGatt.getGattCallback();
        if (refuseConnection) {
            client.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic readable = new BluetoothGattCharacteristic(READABLE, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        readable.setValue(readValue);
        BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(NOTIFYING, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifying.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic writable = new BluetoothGattCharacteristic(WRITABLE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ, 0);
        writable.setValue(readValue);
        service.addCharacteristic(readable);
        service.addCharacteristic(writable);
        service.addCharacteristic(notifying);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifying);
        // The client's callback, seen from the peripheral's side: writes are answered with a
        // notification, and a disconnection takes it off the connected list.
        shadowGatt.setGattCallback(new ForwardingGattCallback(client) {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    ShadowBluetoothManager.reset();
                }
                super.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(g, characteristic, status);
                byte[] written = characteristic.getValue();
                byte[] reply = new byte[written.length];
                for (int i = 0; i < written.length; i++) {
                    reply[i] = written[written.length - 1 - i];
                }
                notifying.setValue(reply);
                client.onCharacteristicChanged(g, notifying, reply);
            }
        });
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadowGatt.notifyConnection(address);
    }
}
