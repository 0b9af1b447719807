// Replacement for the BLE library cn.com.heaton.blelibrary (not served): the members the ble
// plugin calls, on Android's own android.bluetooth API.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

public abstract class BleConnectCallback<T> {
    /** The device connected or disconnected: its state says which. */
    public abstract void onConnectionChanged(T device);

    public void onConnectCancel(T device) {
    }

    /** Connected and its services discovered. */
    public void onReady(T device) {
    }

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }

    public void onConnectFailed(T device, int failedCode) {
    }
}
