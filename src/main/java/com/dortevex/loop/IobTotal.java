/*
 * Holds the summed insulin on board, activity and bolus snooze of treatments at one time, plus the
 * latest bolus time. Totals are built by calling plus on one instance, then round gives a copy at
 * reporting precision, which determineBasalJson or toMap turn into determine-basal's iob entry or
 * a plain map.
 */
package com.dortevex.loop;

import com.dortevex.util.DateUtil;
import com.dortevex.util.Round;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Insulin on board of all treatments at one time.
 */
public class IobTotal {
    private final long time;
    private double iob;
    private double activity;
    private double bolussnooze;
    private long lastBolusTime;

    public IobTotal(long time) {
        this.time = time;
    }

    /**
     * Adds in place and returns this, so totals can be chained; lastBolusTime keeps the later of
     * the two times rather than a sum.
     */
    public IobTotal plus(IobTotal other) {
        iob += other.iob;
        activity += other.activity;
        bolussnooze += other.bolussnooze;
        lastBolusTime = Math.max(lastBolusTime, other.lastBolusTime);
        return this;
    }

    /**
     * Returns a new object and leaves this one unrounded: iob to 0.001, activity and snooze to
     * 0.0001, so an iob of 1.23456 gives 1.235.
     */
    public IobTotal round() {
        IobTotal rounded = new IobTotal(time);
        rounded.iob = Round.roundTo(iob, 0.001);
        rounded.activity = Round.roundTo(activity, 0.0001);
        rounded.bolussnooze = Round.roundTo(bolussnooze, 0.0001);
        rounded.lastBolusTime = lastBolusTime;
        return rounded;
    }

    /**
     * The entry of determine-basal's iob array. With no temp basals modelled, the iob with a zero
     * temp is this same iob.
     */
    public JSONObject determineBasalJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("iob", iob);
            json.put("basaliob", 0);
            json.put("bolussnooze", bolussnooze);
            json.put("activity", activity);
            json.put("lastBolusTime", lastBolusTime);
            json.put("time", DateUtil.toISOString(time));
            JSONObject zeroTemp = new JSONObject();
            zeroTemp.put("iob", iob);
            zeroTemp.put("activity", activity);
            json.put("iobWithZeroTemp", zeroTemp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("iob", iob);
        map.put("activity", activity);
        map.put("bolussnooze", bolussnooze);
        map.put("lastBolusTime", lastBolusTime);
        // Here time stays in epoch milliseconds, while determineBasalJson gives it as an ISO
        // string.
        map.put("time", time);
        return map;
    }

    public double getIob() {
        return iob;
    }

    public void setIob(double iob) {
        this.iob = iob;
    }

    public double getActivity() {
        return activity;
    }

    public void setActivity(double activity) {
        this.activity = activity;
    }

    public double getBolussnooze() {
        return bolussnooze;
    }

    public void setBolussnooze(double bolussnooze) {
        this.bolussnooze = bolussnooze;
    }

    public long getLastBolusTime() {
        return lastBolusTime;
    }

    public void setLastBolusTime(long lastBolusTime) {
        this.lastBolusTime = lastBolusTime;
    }
}
