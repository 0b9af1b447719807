package com.zalrivex.blesdklibrary.models.callbackModel;

/** One glucose value: its number within the session (its time offset), its time and its value. */
public class ResCGMValueModel {
    public int idWithinSession;
    public String dateStr;
    public long time;
    public double value;

    public ResCGMValueModel(int idWithinSession, String dateStr, long time, double value) {
        this.idWithinSession = idWithinSession;
        this.dateStr = dateStr;
        this.time = time;
        this.value = value;
    }
}
