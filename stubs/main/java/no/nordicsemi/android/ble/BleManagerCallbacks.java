// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

/** What a manager tells its owner about the connection. */
public interface BleManagerCallbacks {
    default void onDeviceDisconnected(BluetoothDevice device) {
    }
}
