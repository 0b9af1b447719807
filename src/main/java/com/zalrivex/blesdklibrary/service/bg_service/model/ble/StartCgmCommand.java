/*
 * Holds the status byte a device returns for a start command. onDataReceived reads the unsigned
 * byte at offset 2 into result, and the int constructor sets result directly.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

/**
 * 指令：启动血糖测试
 */
public class StartCgmCommand extends ReadResponse {

    private int result;

    public StartCgmCommand() {}

    public StartCgmCommand(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        this.result = data.getIntValue(Data.FORMAT_UINT8, 2);
    }
}
