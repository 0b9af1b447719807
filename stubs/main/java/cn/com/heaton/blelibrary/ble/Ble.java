// Replacement for the BLE library cn.com.heaton.blelibrary (not served): the members the ble
// plugin calls, on Android's own android.bluetooth API.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Scans, connects and talks GATT to the devices it reports, which the options' factory makes.
 * Every callback runs on the main thread.
 */
public class Ble<T extends BleDevice> {
    public static final int NOT_SUPPORT_BLE = 2005;
    public static final int BLUETOOTH_NOT_OPENED = 2006;
    public static final int CONNECT_TIMEOUT = 2510;
    public static final int NOT_FOUND = 2520;
    public static final int MAX_CONNECT_NUM = 2530;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    final BluetoothAdapter adapter;
    private final Context context;
    private final Options options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, T> devices = new HashMap<>();
    private final Map<String, Connection> connections = new HashMap<>();

    private BleScanCallback<T> scanCallback;
    private final Set<String> reported = new HashSet<>();
    private final Runnable stopScanRunnable = this::stopScan;

    Ble(Context context, Options options) {
        this.context = context;
        this.options = options;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static Options options() {
        return new Options();
    }

    /** Stops scanning and closes every connection. */
    public void released() {
        stopScan();
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.gatt.close();
        }
        connections.clear();
    }

    /** Scans for the given time in milliseconds, then stops by itself. */
    public void startScan(BleScanCallback<T> callback, long scanPeriod) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanFailed(BLUETOOTH_NOT_OPENED);
            return;
        }
        stopScan();
        scanCallback = callback;
        reported.clear();
        callback.onStart();
        handler.postDelayed(stopScanRunnable, scanPeriod);
        scanner.startScan(options.scanFilter == null ? null : Collections.singletonList(options.scanFilter),
                new ScanSettings.Builder().build(), leScanCallback);
    }

    public void stopScan() {
        if (scanCallback == null) {
            return;
        }
        BleScanCallback<T> callback = scanCallback;
        scanCallback = null;
        handler.removeCallbacks(stopScanRunnable);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        callback.onStop();
    }

    public boolean isScanning() {
        return scanCallback != null;
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleScanCallback<T> callback = scanCallback;
            String address = result.getDevice().getAddress();
            if (callback == null || (options.ignoreRepeat && !reported.add(address))) {
                return;
            }
            byte[] record = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
            callback.onLeScan(device(address, result.getDevice().getName()), result.getRssi(), record);
        }

        @Override
        public void onScanFailed(int errorCode) {
            BleScanCallback<T> callback = scanCallback;
            scanCallback = null;
            handler.removeCallbacks(stopScanRunnable);
            if (callback != null) {
                callback.onScanFailed(errorCode);
            }
        }
    };

    @SuppressWarnings("unchecked")
    private T device(String address, String name) {
        T device = devices.get(address);
        if (device == null) {
            device = (T) options.factory.create(address, name);
            devices.put(address, device);
        }
        return device;
    }

    public void connect(String address, BleConnectCallback<T> callback) {
        connect(device(address, adapter.getRemoteDevice(address).getName()), callback);
    }

    public void connect(T device, BleConnectCallback<T> callback) {
        if (connections.size() >= options.maxConnectNum) {
            callback.onConnectFailed(device, MAX_CONNECT_NUM);
            return;
        }
        Connection connection = new Connection(device, callback);
        connections.put(device.getBleAddress(), connection);
        device.setConnectionState(BleDevice.CONNECTING);
        BluetoothDevice remote = adapter.getRemoteDevice(device.getBleAddress());
        connection.gatt = remote.connectGatt(context, options.autoConnect, connection, BluetoothDevice.TRANSPORT_LE);
        handler.postDelayed(connection.timeout, options.connectTimeout);
    }

    /** The callback is told when the device has disconnected. */
    public void disconnect(T device, BleConnectCallback<T> callback) {
        Connection connection = connections.get(device.getBleAddress());
        if (connection != null) {
            connection.connectCallback = callback;
            connection.gatt.disconnect();
        }
    }

    public void readByUuid(T device, UUID serviceUuid, UUID characteristicUuid, BleReadCallback<T> callback) {
        Connection connection = connections.get(device.getBleAddress());
        BluetoothGattCharacteristic characteristic = characteristic(connection, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onReadFailed(device, NOT_FOUND);
            return;
        }
        connection.readCallback = callback;
        if (!connection.gatt.readCharacteristic(characteristic)) {
            connection.readCallback = null;
            callback.onReadFailed(device, BluetoothGatt.GATT_FAILURE);
        }
    }

    /** Writes to the options' service and write characteristic. */
    public void write(T device, byte[] data, BleWriteCallback<T> callback) {
        writeByUuid(device, data, options.uuidService, options.uuidWriteCha, callback);
    }

    public void writeByUuid(T device, byte[] data, UUID serviceUuid, UUID characteristicUuid, BleWriteCallback<T> callback) {
        Connection connection = connections.get(device.getBleAddress());
        BluetoothGattCharacteristic characteristic = characteristic(connection, serviceUuid, characteristicUuid);
        if (characteristic == null || data == null) {
            callback.onWriteFailed();
            return;
        }
        connection.writeCallback = callback;
        if (connection.gatt.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                != BluetoothGatt.GATT_SUCCESS) {
            connection.writeCallback = null;
            callback.onWriteFailed();
        }
    }

    /** Turns notifications of a characteristic on or off, writing its client configuration. */
    public void enableNotifyByUuid(T device, boolean enable, UUID serviceUuid, UUID characteristicUuid, BleNotifyCallback<T> callback) {
        Connection connection = connections.get(device.getBleAddress());
        BluetoothGattCharacteristic characteristic = characteristic(connection, serviceUuid, characteristicUuid);
        if (characteristic == null || !connection.gatt.setCharacteristicNotification(characteristic, enable)) {
            callback.onNotifyFailed(device, characteristic == null ? NOT_FOUND : BluetoothGatt.GATT_FAILURE);
            return;
        }
        if (enable) {
            connection.notifyCallbacks.put(characteristicUuid, callback);
        } else {
            connection.notifyCallbacks.remove(characteristicUuid);
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            callback.onNotifySuccess(device);
            return;
        }
        connection.descriptorCallback = callback;
        byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        if (connection.gatt.writeDescriptor(descriptor, value) != BluetoothGatt.GATT_SUCCESS) {
            connection.descriptorCallback = null;
            callback.onNotifyFailed(device, BluetoothGatt.GATT_FAILURE);
        }
    }

    public void setMTU(String address, int mtu, BleMtuCallback<T> callback) {
        Connection connection = connections.get(address);
        if (connection != null) {
            connection.mtuCallback = callback;
            connection.gatt.requestMtu(mtu);
        }
    }

    /** Stops a callback from being called again, wherever it waits. */
    public void cancelCallback(Object callback) {
        if (callback == null) {
            return;
        }
        for (Connection connection : connections.values()) {
            connection.notifyCallbacks.values().remove(callback);
            if (connection.readCallback == callback) {
                connection.readCallback = null;
            }
            if (connection.writeCallback == callback) {
                connection.writeCallback = null;
            }
        }
    }

    private BluetoothGattCharacteristic characteristic(Connection connection, UUID serviceUuid, UUID characteristicUuid) {
        if (connection == null || !connection.device.isConnected()) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /** One device's GATT connection and the callbacks waiting on it. */
    private class Connection extends BluetoothGattCallback {
        final T device;
        BluetoothGatt gatt;
        BleConnectCallback<T> connectCallback;
        BleReadCallback<T> readCallback;
        BleWriteCallback<T> writeCallback;
        BleNotifyCallback<T> descriptorCallback;
        BleMtuCallback<T> mtuCallback;
        final Map<UUID, BleNotifyCallback<T>> notifyCallbacks = new HashMap<>();
        final Runnable timeout = () -> failed(CONNECT_TIMEOUT);

        Connection(T device, BleConnectCallback<T> connectCallback) {
            this.device = device;
            this.connectCallback = connectCallback;
        }

        private void failed(int code) {
            handler.removeCallbacks(timeout);
            connections.remove(device.getBleAddress());
            device.setConnectionState(BleDevice.DISCONNECTED);
            gatt.close();
            connectCallback.onConnectFailed(device, code);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    device.setConnectionState(BleDevice.CONNECTED);
                    connectCallback.onConnectionChanged(device);
                    if (!gatt.discoverServices()) {
                        failed(BluetoothGatt.GATT_FAILURE);
                    }
                } else if (device.isConnected()) {
                    device.setConnectionState(BleDevice.DISCONNECTED);
                    connections.remove(device.getBleAddress());
                    gatt.close();
                    connectCallback.onConnectionChanged(device);
                } else {
                    failed(status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> {
                handler.removeCallbacks(timeout);
                connectCallback.onServicesDiscovered(device, gatt);
                connectCallback.onReady(device);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                BleReadCallback<T> callback = readCallback;
                readCallback = null;
                if (callback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onReadSuccess(device, characteristic);
                } else {
                    callback.onReadFailed(device, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                BleWriteCallback<T> callback = writeCallback;
                writeCallback = null;
                if (callback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onWriteSuccess(device, characteristic);
                } else {
                    callback.onWriteFailed();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                BleNotifyCallback<T> callback = descriptorCallback;
                descriptorCallback = null;
                if (callback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onNotifySuccess(device);
                } else {
                    callback.onNotifyFailed(device, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handler.post(() -> {
                BleNotifyCallback<T> callback = notifyCallbacks.get(characteristic.getUuid());
                if (callback != null) {
                    callback.onChanged(device, characteristic);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            handler.post(() -> {
                if (mtuCallback != null) {
                    mtuCallback.onMtuChanged(device, mtu, status);
                }
            });
        }
    }
}
