package com.zalrivex.blesdklibrary.models.callbackModel;

/** How many history records the transmitter holds. */
public class HisCountModel {
    private final int hisCount;

    public HisCountModel(int hisCount) {
        this.hisCount = hisCount;
    }

    public int getHisCount() {
        return hisCount;
    }
}
