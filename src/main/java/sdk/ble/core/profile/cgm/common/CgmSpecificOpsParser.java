/*
 * Turns a control point packet into one log line, reading at most its first three bytes.
 */
package sdk.ble.core.profile.cgm.common;

import no.nordicsemi.android.ble.data.Data;

/** Describes a CGM Specific Ops Control Point packet for the log. */
public class CgmSpecificOpsParser {
    private static final int OP_RESPONSE_CODE = 28;

    public static String parse(Data data) {
        Integer opCode = data.getIntValue(Data.FORMAT_UINT8, 0);
        if (opCode == null) {
            return "Empty packet";
        }
        // E.g. bytes 28, 26, 1 give "Response to op code 26: 1"; a response shorter than three
        // bytes falls to the generic line.
        if (opCode == OP_RESPONSE_CODE && data.size() >= 3) {
            return "Response to op code " + data.getIntValue(Data.FORMAT_UINT8, 1) + ": " + data.getIntValue(Data.FORMAT_UINT8, 2);
        }
        return "Op code " + opCode + " " + data;
    }
}
