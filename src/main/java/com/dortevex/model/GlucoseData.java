package com.dortevex.model;

import com.dortevex.util.DateUtil;

import java.util.Map;

/**
 * One glucose reading: its time and its value in mg/dl.
 */
public class GlucoseData {
    private long time;
    private double value;

    /**
     * Reads a {"time", "value"} entry: time as DateUtil parses it, value as a double.
     */
    public static GlucoseData fromMap(Map map) {
        GlucoseData data = new GlucoseData();
        data.time = DateUtil.dateStringToLong((String) map.get("time"));
        data.value = (double) map.get("value");
        return data;
    }

    public long getTime() {
        return time;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
