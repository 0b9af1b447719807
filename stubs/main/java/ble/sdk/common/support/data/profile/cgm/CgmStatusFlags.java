// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package ble.sdk.common.support.data.profile.cgm;

/** The status flags of a CGM measurement; ReadingParser passes none. */
public class CgmStatusFlags {
}
