// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

/** Writes a characteristic's value, or its client configuration descriptor (enable requests). */
public class WriteRequest extends Request<WriteRequest> {
    private final byte[] value;
    private final boolean descriptor;

    public WriteRequest(BleManager<?> manager, BluetoothGattCharacteristic characteristic, byte[] value, boolean descriptor) {
        super(manager, characteristic);
        this.value = value;
        this.descriptor = descriptor;
    }

    @Override
    protected Data perform() throws RequestFailedException, DeviceDisconnectedException, InterruptedException {
        if (descriptor) {
            manager.enable(characteristic, value);
        } else {
            manager.write(characteristic, value);
        }
        return new Data(value);
    }
}
