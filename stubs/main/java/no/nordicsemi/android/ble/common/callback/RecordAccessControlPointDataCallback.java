// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.common.data.RecordAccessControlPointData;
import no.nordicsemi.android.ble.data.Data;

/**
 * Parses Record Access Control Point indications: the number of records, or the response code to
 * a request (1 success, 6 no records found, any other an error).
 */
public abstract class RecordAccessControlPointDataCallback implements DataReceivedCallback {
    private static final int RESPONSE_SUCCESS = 1;
    private static final int RESPONSE_NO_RECORDS_FOUND = 6;

    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        Integer opCode = data.getIntValue(Data.FORMAT_UINT8, 0);
        if (opCode == null || data.size() < 4) {
            return;
        }
        if (opCode == RecordAccessControlPointData.OP_NUMBER_OF_RECORDS_RESPONSE) {
            onNumberOfRecordsReceived(device, data.getIntValue(Data.FORMAT_UINT16, 2));
        } else if (opCode == RecordAccessControlPointData.OP_RESPONSE_CODE) {
            int requestCode = data.getIntValue(Data.FORMAT_UINT8, 2);
            int responseCode = data.getIntValue(Data.FORMAT_UINT8, 3);
            if (responseCode == RESPONSE_SUCCESS) {
                onRecordAccessOperationCompleted(device, requestCode);
            } else if (responseCode == RESPONSE_NO_RECORDS_FOUND) {
                onRecordAccessOperationCompletedWithNoRecordsFound(device, requestCode);
            } else {
                onRecordAccessOperationError(device, requestCode, responseCode);
            }
        }
    }

    public abstract void onNumberOfRecordsReceived(BluetoothDevice device, int numberOfRecords);

    public abstract void onRecordAccessOperationCompleted(BluetoothDevice device, int opCode);

    public abstract void onRecordAccessOperationCompletedWithNoRecordsFound(BluetoothDevice device, int opCode);

    public abstract void onRecordAccessOperationError(BluetoothDevice device, int opCode, int errorCode);
}
