// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.exception;

public class RequestFailedException extends Exception {
    public RequestFailedException(String message) {
        super(message);
    }
}
