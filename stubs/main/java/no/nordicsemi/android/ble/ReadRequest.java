// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/** Reads a characteristic. */
public class ReadRequest extends Request<ReadRequest> {
    private DataReceivedCallback callback;

    ReadRequest(BleManager<?> manager, BluetoothGattCharacteristic characteristic) {
        super(manager, characteristic);
    }

    /** Hands the value read to the callback. */
    public ReadRequest with(DataReceivedCallback callback) {
        this.callback = callback;
        return this;
    }


    @Override
    protected Data perform() throws RequestFailedException, DeviceDisconnectedException, InterruptedException {
        Data data = manager.read(characteristic);
        if (callback != null) {
            callback.onDataReceived(manager.getDevice(), data);
        }
        return data;
    }
}
