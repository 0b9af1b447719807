/*
 * Immutable snapshot of one glucose reading with its noise, latest delta, short and long average
 * deltas, and timestamp. All values are fixed in the constructor and read through getters. log
 * renders them as one text line, and asRounded gives a rounded copy.
 */
package com.dortevex.loop;

import com.dortevex.util.Round;

public class GlucoseStatus {

    private double glucose;
    private double noise;
    private double delta;
    private double shortAvgDelta;
    private double longAvgDelta;

    /**
     * Copied unchanged by asRounded; LoopPlugin fills it from the caller's bgTime.
     */
    private long date;

    public GlucoseStatus(double glucose, double noise, double delta, double shortAvgDelta, double longAvgDelta, long date) {
        this.glucose = glucose;
        this.noise = noise;
        this.delta = delta;
        this.shortAvgDelta = shortAvgDelta;
        this.longAvgDelta = longAvgDelta;
        this.date = date;
    }

    public double getGlucose() {
        return glucose;
    }


    public double getNoise() {
        return noise;
    }


    public double getDelta() {
        return delta;
    }


    public double getShortAvgDelta() {
        return shortAvgDelta;
    }


    public double getLongAvgDelta() {
        return longAvgDelta;
    }


    public long getDate() {
        return date;
    }


    /**
     * Glucose and the three deltas are labelled in mg/dl; noise carries no unit.
     */
    public String log() {
        return "Glucose: " + this.glucose +
                " mg/dl Noise: " + this.noise +
                " Delta: " + this.delta +
                " mg/dl" + "Short avg. delta: " + " " + this.shortAvgDelta + " mg/dl"
                + " Long avg. delta: " + this.longAvgDelta + " mg/dl";
    }


    /**
     * Builds a new instance instead of changing this one, passing step 0.1 to Round.roundTo for
     * glucose and 0.01 for noise and the three deltas, while date is copied as is.
     */
    public GlucoseStatus asRounded() {
        return new GlucoseStatus(
                Round.roundTo(this.glucose, 0.1),
                Round.roundTo(this.noise, 0.01),
                Round.roundTo(this.delta, 0.01),
                Round.roundTo(this.shortAvgDelta, 0.01),
                Round.roundTo(this.longAvgDelta, 0.01),
                this.date
                );
    }

}
