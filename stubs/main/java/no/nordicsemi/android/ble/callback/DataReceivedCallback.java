// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;

/** Receives the data of a read, a notification or an indication. */
public interface DataReceivedCallback {
    void onDataReceived(BluetoothDevice device, Data data);
}
