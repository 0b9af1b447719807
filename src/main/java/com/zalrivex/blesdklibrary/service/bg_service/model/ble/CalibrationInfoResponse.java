/*
 * Extracts calibration data from a device response in onDataReceived. calibrationParams takes
 * every byte between the first two and the last two, and result takes the four bytes at indexes 2
 * to 5.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.util.Arrays;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

public class CalibrationInfoResponse extends ReadResponse {

    private byte[] result;
    public byte[] calibrationParams;

    public CalibrationInfoResponse() {
    }

    public CalibrationInfoResponse(byte[] result) {
        this.result = result;
    }

    public byte[] getResult() {
        return result;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        // With an eight-byte value, calibrationParams covers indexes 2 to 5. A value shorter than
        // four bytes makes the range invalid, and copyOfRange throws.
        this.calibrationParams = Arrays.copyOfRange(data.getValue(), 2, data.getValue().length - 2);
        this.result = Arrays.copyOfRange(data.getValue(), 2, 6);
    }

}
