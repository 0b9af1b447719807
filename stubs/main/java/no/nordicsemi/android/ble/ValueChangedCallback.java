// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble;

import b.a.a.a.u.c_2;

/** What a characteristic's notifications or indications are handed to. */
public class ValueChangedCallback {
    c_2 callback;

    public ValueChangedCallback a(c_2 callback) {
        this.callback = callback;
        return this;
    }
}
