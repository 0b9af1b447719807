// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.profile.cgm;

/** The CGM Feature and CGM Status values. */
public class CGMTypes {
    /** CGM Feature: whether the E2E-CRC is supported (feature bit 12). */
    public static class CGMFeatures {
        public final boolean e2eCrcSupported;

        public CGMFeatures(int features) {
            this.e2eCrcSupported = (features & 0x1000) != 0;
        }
    }

    /** CGM Status: whether the session is stopped (bit 0 of the status). */
    public static class CGMStatus {
        public final boolean sessionStopped;

        public CGMStatus(int status) {
            this.sessionStopped = (status & 0x01) != 0;
        }
    }
}
