/*
 * Decodes the whole response value, starting at offset 0, as a string into result. result reads as
 * "-" until a response has been received.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

public class SensorFirmwareCommand extends ReadResponse {

    private String result = "-";

    public String getResult() {
        return result;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        this.result = data.getStringValue(0);
    }
}
