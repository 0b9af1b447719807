/*
 * Holds one reading's fields, all set by position in the constructor.
 */
package ist.com.sdk;

/**
 * The input of AlgorithmTools.algorithmLatestGlucose: one reading's currents and temperature, with
 * the sensor's K and R.
 */
public class LatestData {
    private int glucoseId;
    private float iw;
    private float ib;
    private float t;
    private float k;
    private float r;
    private long timeMillis;
    private String transmitterName;

    /**
     * Five float arguments sit side by side, so swapping iw, ib, t, k or r still compiles.
     */
    public LatestData(int glucoseId, float iw, float ib, float t, float k, float r, long timeMillis, String transmitterName) {
        this.glucoseId = glucoseId;
        this.iw = iw;
        this.ib = ib;
        this.t = t;
        this.k = k;
        this.r = r;
        this.timeMillis = timeMillis;
        this.transmitterName = transmitterName;
    }

    /**
     * timeMillis is the only field with a setter, so it alone can change after construction.
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
