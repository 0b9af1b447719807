/*
 * Reads two single-byte parameters from a device response: the current glucose measurement
 * interval at offset 2 and the sensor warm-up time at offset 3. Both are filled in onDataReceived
 * and stay 0 until a response arrives. Bytes 0 and 1 of the response are not read.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

/**
 * Get Glucose Measurement Interval during Warm Period parameter
 */
public class MeasurementsInterval extends ReadResponse {

    private int currentMeasurementInterval;
    private int sensorWarmTime;

    public MeasurementsInterval() {
    }

    /**
     * Get Current Measurement Interval
     * @return Int.
     */
    public int getCurrentMeasurementInterval() {
        return currentMeasurementInterval;
    }

    /**
     * Get Sensor Warm Time
     * @return Int.
     */
    public int getSensorWarmTime() {
        return sensorWarmTime;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        // Each value is read as an unsigned byte, so both fields range from 0 to 255.
        this.currentMeasurementInterval = data.getIntValue(Data.FORMAT_UINT8, 2);
        this.sensorWarmTime = data.getIntValue(Data.FORMAT_UINT8, 3);
    }
}
