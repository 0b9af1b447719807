/*
 * Keeps the four bytes at offsets 2 to 5 of a device response as result. sensorFirmware is not
 * read from the response; callers set it through a setter that returns the same object, so calls
 * can be chained.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.util.Arrays;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

public class CgmDefinedPinResponse extends ReadResponse {

    private byte[] result;
    public String sensorFirmware;


    public CgmDefinedPinResponse() {
    }

    public CgmDefinedPinResponse(byte[] result) {
        this.result = result;
    }

    public byte[] getResult() {
        return result;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        // copyOfRange pads result with zero bytes when the value ends before index 6, so result
        // always has four bytes.
        this.result = Arrays.copyOfRange(data.getValue(), 2, 6);
    }

    public CgmDefinedPinResponse setSensorFirmware(String sensorFirmware) {
        this.sensorFirmware = sensorFirmware;
        return this;
    }
}
