// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package b.a.a.a;

import android.bluetooth.BluetoothGattCharacteristic;

import b.a.a.a.u.c_2;
import b.a.a.a.w.b_2;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/**
 * Waits for a notification or indication of a characteristic, after running its trigger; with a
 * merger, until the merger has the last packet.
 */
public class s extends Request<s> {
    private t trigger;
    private c_2 callback;
    private b_2 merger;
    private long timeout;

    public s(BleManager<?> manager, BluetoothGattCharacteristic characteristic) {
        super(manager, characteristic);
    }

    /** The request whose answer is waited for. */
    public s a(t trigger) {
        this.trigger = trigger;
        return this;
    }

    /** Hands the value received, or the merged packets, to the callback. */
    public s b(c_2 callback) {
        this.callback = callback;
        return this;
    }

    public s a(b_2 merger) {
        this.merger = merger;
        return this;
    }

    /** Milliseconds to wait; 0 for the manager's default. */
    public s c(long timeout) {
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
