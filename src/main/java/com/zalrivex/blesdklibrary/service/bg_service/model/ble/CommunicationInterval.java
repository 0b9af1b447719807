/*
 * Reads a Bluetooth communication interval from a device response. It takes one unsigned byte at
 * offset 1, so the value ranges from 0 to 255, and it stays 0 until onDataReceived runs.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

/**
 * 获取蓝牙通信间隔时间
 */
public class CommunicationInterval extends ReadResponse {

    private int communicationInterval;

    public int getCommunicationInterval() {
        return communicationInterval;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        this.communicationInterval = data.getIntValue(Data.FORMAT_UINT8, 1);
    }
}
