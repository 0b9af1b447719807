// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package b.a.a.a.w;

/** Merges the packets a wait receives; true when the last packet has come. */
public interface b_2 {
    boolean a(d output, byte[] lastPacket, int index);
}
