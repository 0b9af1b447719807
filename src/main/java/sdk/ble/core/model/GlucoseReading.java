package sdk.ble.core.model;

/**
 * One CGM reading: when the phone received it and its glucose, with the transmitter's time offset
 * in minutes. Readings read back through the record access control point are history, numbered by
 * their time offset.
 */
public class GlucoseReading {
    public long time;
    public double glucose;
    public double trend;
    public int timeOffset;
    public boolean hasWarning;
    public boolean fromHistory;
    public int sequenceNumber;

    public GlucoseReading(long time, double glucose) {
        this.time = time;
        this.glucose = glucose;
    }

    public GlucoseReading(long time, double glucose, double trend) {
        this(time, glucose);
        this.trend = trend;
    }
}
