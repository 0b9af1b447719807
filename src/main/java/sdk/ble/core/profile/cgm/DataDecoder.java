package sdk.ble.core.profile.cgm;

/**
 * Turns a type-1 transmitter's measurement payload into the bytes ReadingParser reads. Type-1
 * payloads arrive in that layout, so they pass through as they are.
 */
public class DataDecoder {
    public byte[] decode(byte[] data) {
        return data;
    }
}
