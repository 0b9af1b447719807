// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.callback.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.common.profile.cgm.CGMTypes.CGMFeatures;

import no.nordicsemi.android.ble.data.Data;

/** Parses the CGM Feature: 24 feature bits, then the type (low nibble) and sample location. */
public abstract class CGMFeatureDataCallback implements DataReceivedCallback {
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        if (data.size() < 4) {
            return;
        }
        int features = data.getIntValue(Data.FORMAT_UINT16, 0) | data.getIntValue(Data.FORMAT_UINT8, 2) << 16;
        int typeAndLocation = data.getIntValue(Data.FORMAT_UINT8, 3);
        CGMFeatures parsed = new CGMFeatures(features);
        onContinuousGlucoseMonitorFeaturesReceived(device, parsed, typeAndLocation & 0x0F, typeAndLocation >> 4, parsed.e2eCrcSupported);
    }

    public abstract void onContinuousGlucoseMonitorFeaturesReceived(BluetoothDevice device, CGMFeatures features, int type, int sampleLocation, boolean secured);
}
