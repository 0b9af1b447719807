/*
 * Exposes a SessionStartTime through getters that each forward to the object given to the
 * constructor, kept by reference, so every value is read from it at call time.
 */
package com.zalrivex.blesdklibrary.models.callbackModel;

import com.zalrivex.blesdklibrary.service.bg_service.model.ble.SessionStartTime;

/** When the sensor's session started, as the transmitter keeps it. */
public class SensorStartTimeModel {
    private final SessionStartTime time;

    /**
     * A null time is accepted here but makes every getter and toString throw NullPointerException.
     */
    public SensorStartTimeModel(SessionStartTime time) {
        this.time = time;
    }

    public int getYear() {
        return time.getYear();
    }

    public int getMonth() {
        return time.getMonth();
    }

    public int getDay() {
        return time.getDay();
    }

    public int getHours() {
        return time.getHours();
    }

    public int getMinutes() {
        return time.getMinutes();
    }

    public int getSeconds() {
        return time.getSeconds();
    }

    public int getTimeZone() {
        return time.getTimeZone();
    }

    @Override
    public String toString() {
        return time.toString();
    }
}
