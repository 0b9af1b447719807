package com.zalrivex.blesdklibrary.models.callbackModel;

import java.util.Date;

/** How to start a sensor: the session's start time and, when given, the sensor's factory lot. */
public class StartParamModel {
    private Date startTime;
    private String sensorLot;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getSensorLot() {
        return sensorLot;
    }

    public void setSensorLot(String sensorLot) {
        this.sensorLot = sensorLot;
    }
}
