// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.callback.cgm;

import android.bluetooth.BluetoothDevice;

import ble.sdk.common.support.data.profile.cgm.CgmStatusFlags;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

/** The hooks of a CGM Measurement parser; the SDK's ReadingParser parses the data itself. */
public abstract class ContinuousGlucoseMeasurementDataCallback implements DataReceivedCallback {
    public abstract void onContinuousGlucoseMeasurementReceived(BluetoothDevice device, float glucoseConcentration, Float cgmTrend, Float cgmQuality, CgmStatusFlags status, int timeOffset, boolean secured);

    public abstract void onContinuousGlucoseMeasurementReceivedWithCrcError(BluetoothDevice device, Data data);
}
