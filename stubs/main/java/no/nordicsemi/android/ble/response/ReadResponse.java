// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.response;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

/** A typed answer: a request awaited into a subclass hands it the data received. */
public class ReadResponse implements DataReceivedCallback {
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
    }
}
