package sdk.ble.core.profile.cgm.common;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

import sdk.ble.core.model.GlucoseReading;

/** What CGMSManager tells its owner: live readings and the end of record access operations. */
public interface CGMSManagerCallbacks extends BleManagerCallbacks {
    void onGlucoseReadingReceived(BluetoothDevice device, GlucoseReading reading);

    void onOperationAborted(BluetoothDevice device);

    void onOperationCompleted(BluetoothDevice device);

    void onOperationNotSupported(BluetoothDevice device);

    void onOperationFailed(BluetoothDevice device);
}
