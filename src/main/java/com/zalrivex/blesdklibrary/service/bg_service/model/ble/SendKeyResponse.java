/*
 * Keeps the three bytes at offsets 2 to 4 of a device response as result. The byte-array
 * constructor lets a result be built without any response.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.util.Arrays;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

public class SendKeyResponse extends ReadResponse {

    private byte[] result;

    public SendKeyResponse() {
    }

    public SendKeyResponse(byte[] result) {
        this.result = result;
    }

    public byte[] getResult() {
        return result;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        // copyOfRange fills result with zero bytes if the value has fewer than five bytes.
        this.result = Arrays.copyOfRange(data.getValue(), 2, 5);
    }
}
