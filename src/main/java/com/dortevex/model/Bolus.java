package com.dortevex.model;

/**
 * One bolus of insulin.
 */
public class Bolus {
    public enum Type {
        NORMAL,
        SMB
    }

    // Peak of the rapid-acting insulin's action, in minutes, as oref0's exponential curve uses it.
    private static final double PEAK_MINUTES = 75;

    private double amount;
    private long timestamp;
    private long dateCreated;
    private Type type = Type.NORMAL;
    private boolean isValid = true;

    /**
     * Insulin on board and activity of this bolus at the given time, from oref0's exponential
     * insulin action curve over the duration of insulin action dia (milliseconds).
     */
    public Iob iobCalcForTreatment(long time, double dia) {
        double minutesAgo = (time - timestamp) / 60000.0;
        double end = dia / 60000.0;
        if (amount == 0 || minutesAgo < 0 || minutesAgo >= end) {
            return new Iob(0, 0);
        }
        double tau = PEAK_MINUTES * (1 - PEAK_MINUTES / end) / (1 - 2 * PEAK_MINUTES / end);
        double a = 2 * tau / end;
        double s = 1 / (1 - a + (1 + a) * Math.exp(-end / tau));
        double activity = amount * (s / Math.pow(tau, 2)) * minutesAgo * (1 - minutesAgo / end) * Math.exp(-minutesAgo / tau);
        double iob = amount * (1 - s * (1 - a) * ((Math.pow(minutesAgo, 2) / (tau * end * (1 - a)) - minutesAgo / tau - 1) * Math.exp(-minutesAgo / tau) + 1));
        return new Iob(iob, activity);
    }

    public boolean isValid() {
        return isValid;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
