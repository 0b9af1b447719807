// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.callback.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.common.profile.cgm.CGMTypes.CGMStatus;

import no.nordicsemi.android.ble.data.Data;

/** Parses the CGM Status: the time offset in minutes, then the status bytes. */
public abstract class CGMStatusDataCallback implements DataReceivedCallback {
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        if (data.size() < 3) {
            return;
        }
        onContinuousGlucoseMonitorStatusChanged(device, new CGMStatus(data.getIntValue(Data.FORMAT_UINT8, 2)),
                data.getIntValue(Data.FORMAT_UINT16, 0), data.size() >= 7);
    }

    public abstract void onContinuousGlucoseMonitorStatusChanged(BluetoothDevice device, CGMStatus status, int timeOffset, boolean secured);
}
