// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataMerger;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/**
 * Waits for a notification or indication of a characteristic, after running its trigger; with a
 * merger, until the merger has the last packet.
 */
public class WaitForValueChangedRequest extends Request<WaitForValueChangedRequest> {
    private WriteRequest trigger;
    private DataReceivedCallback callback;
    private DataMerger merger;
    private long timeout;

    public WaitForValueChangedRequest(BleManager<?> manager, BluetoothGattCharacteristic characteristic) {
        super(manager, characteristic);
    }

    /** The request whose answer is waited for. */
    public WaitForValueChangedRequest trigger(WriteRequest trigger) {
        this.trigger = trigger;
        return this;
    }

    /** Hands the value received, or the merged packets, to the callback. */
    public WaitForValueChangedRequest with(DataReceivedCallback callback) {
        this.callback = callback;
        return this;
    }

    public WaitForValueChangedRequest merge(DataMerger merger) {
        this.merger = merger;
        return this;
    }

    /** Milliseconds to wait; 0 for the manager's default. */
    public WaitForValueChangedRequest timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }


    @Override
    protected Data perform() throws RequestFailedException, DeviceDisconnectedException, BluetoothDisabledException,
            InvalidRequestException, InterruptedException {
        Data data = manager.waitForValue(characteristic, trigger, merger, timeout);
        if (callback != null) {
            callback.onDataReceived(manager.getDevice(), data);
        }
        return data;
    }
}
