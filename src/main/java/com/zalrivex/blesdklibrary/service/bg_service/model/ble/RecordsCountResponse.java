/*
 * Reads a record count from a device response as a little-endian unsigned 16-bit value at bytes 2
 * and 3. For example, the bytes 0x0A 0x01 give 10 + 1 × 256 = 266.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

public class RecordsCountResponse extends ReadResponse {

    private int count;

    public RecordsCountResponse() {}

    public int getCount() {
        return count;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        this.count = data.getIntValue(Data.FORMAT_UINT16, 2);
    }
}
