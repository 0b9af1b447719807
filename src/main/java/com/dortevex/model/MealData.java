/*
 * Carries the meal fields determine-basal reads and writes them out with toJSON. Only carbs and
 * lastBolusTime can be set, and every other field stays 0, so a new instance reports no carbs on
 * board.
 */
package com.dortevex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meal data determine-basal reads; a new one stands for no meal.
 */
public class MealData {
    private double carbs = 0;
    private double mealCOB = 0;
    private double slopeFromMaxDeviation = 0;
    private double slopeFromMinDeviation = 0;
    /**
     * Zero until setLastBolusTime is called.
     */
    private long lastBolusTime;
    private long lastCarbTime = 0;

    public void setCarbs(double carbs) {
        this.carbs = carbs;
    }

    public void setLastBolusTime(long lastBolusTime) {
        this.lastBolusTime = lastBolusTime;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("carbs", carbs);
        json.put("mealCOB", mealCOB);
        json.put("slopeFromMaxDeviation", slopeFromMaxDeviation);
        json.put("slopeFromMinDeviation", slopeFromMinDeviation);
        json.put("lastBolusTime", lastBolusTime);
        json.put("lastCarbTime", lastCarbTime);
        return json;
    }
}
