// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package b.a.a.a.v.a.c;

/** CGM Feature: a is whether the E2E-CRC is supported (feature bit 12). */
public class g {
    public final boolean a;

    public g(int features) {
        this.a = (features & 0x1000) != 0;
    }
}
