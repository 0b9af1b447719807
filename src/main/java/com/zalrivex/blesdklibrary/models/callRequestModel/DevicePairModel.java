package com.zalrivex.blesdklibrary.models.callRequestModel;

/** Which transmitter to pair: its lot, which it advertises as its name, and its pin. */
public class DevicePairModel {
    private String transmitterLot;
    private String transmitterPin;

    public String getTransmitterLot() {
        return transmitterLot;
    }

    public void setTransmitterLot(String transmitterLot) {
        this.transmitterLot = transmitterLot;
    }

    public String getTransmitterPin() {
        return transmitterPin;
    }

    public void setTransmitterPin(String transmitterPin) {
        this.transmitterPin = transmitterPin;
    }
}
