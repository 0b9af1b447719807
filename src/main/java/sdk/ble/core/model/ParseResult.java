package sdk.ble.core.model;

/**
 * What parsing a measurement packet gives: a status code (0 for a measurement, others for the
 * transmitter's own codes) and the reading, null when there is none.
 */
public class ParseResult {
    private final int status;
    private final GlucoseReading reading;

    public ParseResult(int status, GlucoseReading reading) {
        this.status = status;
        this.reading = reading;
    }

    public int getStatus() {
        return status;
    }

    public GlucoseReading getReading() {
        return reading;
    }
}
