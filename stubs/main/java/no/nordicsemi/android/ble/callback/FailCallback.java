// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.callback;

import android.bluetooth.BluetoothDevice;

/** Called when a request fails, with the GATT status or the library's error code. */
public interface FailCallback {
    void onRequestFailed(BluetoothDevice device, int status);
}
