// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package b.a.a.a.v.a.c;

/** CGM Status: a is whether the session is stopped (bit 0 of the status). */
public class h {
    public final boolean a;

    public h(int status) {
        this.a = (status & 0x01) != 0;
    }
}
