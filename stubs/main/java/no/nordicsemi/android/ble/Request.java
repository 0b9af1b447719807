// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;
import no.nordicsemi.android.ble.response.ReadResponse;

/** One operation of a manager's queue: enqueued or awaited. */
public abstract class Request<R extends Request<R>> {
    protected final BleManager<?> manager;
    protected final BluetoothGattCharacteristic characteristic;
    FailCallback failCallback;

    protected Request(BleManager<?> manager, BluetoothGattCharacteristic characteristic) {
        this.manager = manager;
        this.characteristic = characteristic;
    }

    /** Called with the status when the request fails. */
    @SuppressWarnings("unchecked")
    public R fail(FailCallback failCallback) {
        this.failCallback = failCallback;
        return (R) this;
    }

    /** Runs the request after those before it; a failure goes to the fail callback. */
    public void enqueue() {
        manager.enqueue(this);
    }

    /** Runs the request and waits for it, giving what it received. */
    public Data await() throws RequestFailedException, DeviceDisconnectedException, BluetoothDisabledException,
            InvalidRequestException, InterruptedException {
        return manager.await(this);
    }

    /** Runs the request and waits, handing what it received to a new response of the given type. */
    public <T extends ReadResponse> T await(Class<T> type) throws RequestFailedException, DeviceDisconnectedException,
            BluetoothDisabledException, InvalidRequestException, InterruptedException {
        return manager.respond(type, await());
    }

    /** Does the work on the manager's queue. */
    protected abstract Data perform() throws RequestFailedException, DeviceDisconnectedException,
            BluetoothDisabledException, InvalidRequestException, InterruptedException;
}
