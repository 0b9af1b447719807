// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.callback.cgm;

import android.bluetooth.BluetoothDevice;

import b.a.a.a.u.c_2;
import b.a.a.a.v.a.c.g;

import no.nordicsemi.android.ble.data.Data;

/** Parses the CGM Feature: 24 feature bits, then the type (low nibble) and sample location. */
public abstract class CGMFeatureDataCallback implements c_2 {
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        if (data.size() < 4) {
            return;
        }
        int features = data.getIntValue(Data.FORMAT_UINT16, 0) | data.getIntValue(Data.FORMAT_UINT8, 2) << 16;
        int typeAndLocation = data.getIntValue(Data.FORMAT_UINT8, 3);
        g parsed = new g(features);
        onContinuousGlucoseMonitorFeaturesReceived(device, parsed, typeAndLocation & 0x0F, typeAndLocation >> 4, parsed.a);
    }

    public abstract void onContinuousGlucoseMonitorFeaturesReceived(BluetoothDevice device, g features, int type, int sampleLocation, boolean secured);
}
