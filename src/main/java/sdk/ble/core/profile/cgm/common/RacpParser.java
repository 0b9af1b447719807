/*
 * Turns a record access control point packet into one log line, after requiring at least four
 * bytes.
 */
package sdk.ble.core.profile.cgm.common;

import no.nordicsemi.android.ble.common.data.RecordAccessControlPointData;
import no.nordicsemi.android.ble.data.Data;

/** Describes a Record Access Control Point packet for the log. */
public class RacpParser {
    public static String parse(Data data) {
        Integer opCode = data.getIntValue(Data.FORMAT_UINT8, 0);
        // Both recognised layouts fill four bytes: op code, operator, then two operand bytes.
        if (opCode == null || data.size() < 4) {
            return "Invalid packet " + data;
        }
        if (opCode == RecordAccessControlPointData.OP_NUMBER_OF_RECORDS_RESPONSE) {
            // The count is little-endian at offsets 2 and 3, so bytes 10 and 1 there give 266.
            return "Number of records: " + data.getIntValue(Data.FORMAT_UINT16, 2);
        }
        if (opCode == RecordAccessControlPointData.OP_RESPONSE_CODE) {
            return "Response to op code " + data.getIntValue(Data.FORMAT_UINT8, 2) + ": " + data.getIntValue(Data.FORMAT_UINT8, 3);
        }
        return "Op code " + opCode + " " + data;
    }
}
