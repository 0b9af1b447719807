// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.callback.cgm;

import android.bluetooth.BluetoothDevice;

import b.a.a.a.u.c_2;
import b.a.a.a.v.a.c.h;

import no.nordicsemi.android.ble.data.Data;

/** Parses the CGM Status: the time offset in minutes, then the status bytes. */
public abstract class CGMStatusDataCallback implements c_2 {
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        if (data.size() < 3) {
            return;
        }
        onContinuousGlucoseMonitorStatusChanged(device, new h(data.getIntValue(Data.FORMAT_UINT8, 2)),
                data.getIntValue(Data.FORMAT_UINT16, 0), data.size() >= 7);
    }

    public abstract void onContinuousGlucoseMonitorStatusChanged(BluetoothDevice device, h status, int timeOffset, boolean secured);
}
