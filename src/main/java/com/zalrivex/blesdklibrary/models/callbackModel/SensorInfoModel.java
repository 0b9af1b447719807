/*
 * Carries one fixed flag, whether the CGM is running, set once in the constructor.
 */
package com.zalrivex.blesdklibrary.models.callbackModel;

/** The sensor's state. */
public class SensorInfoModel {
    private final boolean cgmRunning;

    public SensorInfoModel(boolean cgmRunning) {
        this.cgmRunning = cgmRunning;
    }

    public boolean isCgmRunning() {
        return cgmRunning;
    }
}
