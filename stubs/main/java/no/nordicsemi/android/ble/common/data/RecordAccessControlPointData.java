// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.data;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.MutableData;

/** Record Access Control Point requests. */
public class RecordAccessControlPointData {
    public static final int OP_REPORT_STORED_RECORDS = 1;
    public static final int OP_ABORT_OPERATION = 3;
    public static final int OP_REPORT_NUMBER_OF_RECORDS = 4;
    public static final int OP_NUMBER_OF_RECORDS_RESPONSE = 5;
    public static final int OP_RESPONSE_CODE = 6;
    public static final int OPERATOR_ALL = 1;
    public static final int OPERATOR_WITHIN_RANGE = 4;
    public static final int FILTER_TIME_OFFSET = 1;

    /** Report the number of all stored records. */
    public static Data reportNumberOfAllStoredRecords() {
        return new Data(new byte[]{OP_REPORT_NUMBER_OF_RECORDS, OPERATOR_ALL});
    }

    /** Report the stored records whose time offsets lie from start to end, both included. */
    public static Data reportStoredRecordsFromRange(int start, int end) {
        MutableData data = new MutableData(new byte[7]);
        data.setValue(OP_REPORT_STORED_RECORDS, Data.FORMAT_UINT8, 0);
        data.setValue(OPERATOR_WITHIN_RANGE, Data.FORMAT_UINT8, 1);
        data.setValue(FILTER_TIME_OFFSET, Data.FORMAT_UINT8, 2);
        data.setValue(start, Data.FORMAT_UINT16, 3);
        data.setValue(end, Data.FORMAT_UINT16, 5);
        return data;
    }
}
