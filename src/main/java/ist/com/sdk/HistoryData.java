/*
 * Collects a batch of sensor data through one setter per field, so a caller fills in only what it
 * has and unset fields keep Java's defaults of 0, null and 0L.
 */
package ist.com.sdk;

/**
 * The input of AlgorithmTools.algorithmGlucose: a run of readings' currents and temperatures, with
 * the sensor's K0 and R.
 */
public class HistoryData {
    private int glucoseId;
    private float[] ibs;
    private float[] iws;
    private float[] ts;
    private float r;
    private float k0;
    private String transmitterName;
    private long startTimeMillis;

    public void setGlucoseId(int glucoseId) {
        this.glucoseId = glucoseId;
    }

    /**
     * Each array setter keeps the caller's array itself, so later writes to that array show here.
     */
    public void setIbs(float[] ibs) {
        this.ibs = ibs;
    }

    public void setIws(float[] iws) {
        this.iws = iws;
    }

    public void setTs(float[] ts) {
        this.ts = ts;
    }

    public void setR(float r) {
        this.r = r;
    }

    public void setK0(float k0) {
        this.k0 = k0;
    }

    public void setTransmitterName(String transmitterName) {
        this.transmitterName = transmitterName;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }
}
