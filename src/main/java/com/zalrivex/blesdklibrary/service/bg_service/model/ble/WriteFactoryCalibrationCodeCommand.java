/*
 * Stores the unsigned byte at offset 2 of a factory calibration code response as result, in the
 * range 0 to 255. result stays 0 until onDataReceived is called.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

public class WriteFactoryCalibrationCodeCommand extends ReadResponse {

    private int result;

    public int getResult() {
        return result;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        this.result = data.getIntValue(Data.FORMAT_UINT8, 2);
    }
}
