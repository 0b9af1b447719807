package com.zalrivex.blesdklibrary.service.bg_service.model;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.util.Arrays;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

/**
 * CGM Status.
 * CGM session, battery, sensor status.
 */
public class CgmStatus extends ReadResponse {

    private int timeOffset;
    private boolean cgmRunning;
    public boolean batteryLow;
    private byte [] sensorStatus;
    private int factoryStatue;
    private boolean sensorNoDuTo;
    public String deviceMac;

    public CgmStatus()
    {
        this.cgmRunning =false;
    }

    /**
     * Get Bit.
     * @param src Source.
     * @param i Index.
     * @return Int.
     */
    private int getBit(byte src, int i){
        // Only bit i survives the mask, so sign extension of a negative byte does not matter. For
        // src 0x02 and i 1, the result is 1.
        return (src>>i)&1;
    }

    /**
     * Get Sensor Status.
     * @return Byte Array.
     */
    public byte[] getSensorStatus() {
        return sensorStatus;
    }

    /**
     * Get Time Offset.
     * @return Int.
     */
    public int getTimeOffset() {
        return timeOffset;
    }

    /**
     * If CGM is Running.
     * @return True / False.
     */
    public boolean isCgmRunning() {
        return cgmRunning;
    }

    /**
     * If Sensor No DuTo True / False.
     * @return True / False.
     */
    public boolean isSensorNoDuTo() {
        return sensorNoDuTo;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data)
    {
        super.onDataReceived(device, data);
        // The offset is little-endian in bytes 0 and 1, so 0x2C 0x01 gives 300.
        timeOffset = data.getIntValue(Data.FORMAT_UINT16, 0);
        // A cleared bit 0 of byte 2 means running, and a set bit means stopped.
        cgmRunning = (getBit(data.getByte(2), 0)==0);
        // batteryLow is true when bit 1 of byte 2 is cleared.
        batteryLow = (getBit(data.getByte(2), 1)==0);
        // Holds bytes 2 to 4, starting with the byte tested above. A 4-byte packet leaves a
        // trailing 0 here.
        sensorStatus = Arrays.copyOfRange(data.getValue(), 2, 5);
        // A packet shorter than 5 bytes therefore reports sensorNoDuTo as true.
        sensorNoDuTo = (sensorStatus[2]==0);
        deviceMac = device.getAddress();
    }

    /**
     * Set CGM Running True / False.
     * @param cgmRunning True / False.
     */
    public void setCgmRunning(boolean cgmRunning) {
        this.cgmRunning = cgmRunning;
    }

    /**
     * Set Sensor No DuTo True / False.
     * @param sensorNoDuTo True / False.
     */
    public void setSensorNoDuTo(boolean sensorNoDuTo) {
        this.sensorNoDuTo = sensorNoDuTo;
    }
}
