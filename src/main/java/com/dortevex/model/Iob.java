package com.dortevex.model;

/**
 * Insulin on board and insulin activity of one treatment at one time.
 */
public class Iob {
    private double iobContrib = 0;
    private double activityContrib = 0;

    public Iob(double iobContrib, double activityContrib) {
        this.iobContrib = iobContrib;
        this.activityContrib = activityContrib;
    }

    public double getIobContrib() {
        return iobContrib;
    }

    public double getActivityContrib() {
        return activityContrib;
    }
}
