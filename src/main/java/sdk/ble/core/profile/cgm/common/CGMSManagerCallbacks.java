package sdk.ble.core.profile.cgm.common;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

import sdk.ble.core.model.GlucoseReading;

/** What CGMSManager tells its owner: live readings and the end of record access operations. */
public interface CGMSManagerCallbacks extends BleManagerCallbacks {
    void onGlucoseReadingReceived(BluetoothDevice device, GlucoseReading reading);

    default void onOperationAborted(BluetoothDevice device) {
    }

    default void onOperationCompleted(BluetoothDevice device) {
    }

    default void onOperationNotSupported(BluetoothDevice device) {
    }

    default void onOperationFailed(BluetoothDevice device) {
    }
}
