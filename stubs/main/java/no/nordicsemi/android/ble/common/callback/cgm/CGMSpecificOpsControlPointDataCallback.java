// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble.common.callback.cgm;

import android.bluetooth.BluetoothDevice;

import ble.sdk.common.support.data.util.Crc16;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Parses CGM Specific Ops Control Point responses: op code 28, the request's op code, the response
 * code (1 success), and from five bytes on a trailing E2E-CRC over the bytes before it.
 */
public abstract class CGMSpecificOpsControlPointDataCallback implements DataReceivedCallback {
    private static final int OP_RESPONSE_CODE = 28;
    private static final int RESPONSE_SUCCESS = 1;

    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        if (data.size() < 3 || data.getIntValue(Data.FORMAT_UINT8, 0) != OP_RESPONSE_CODE) {
            return;
        }
        boolean secured = data.size() >= 5;
        if (secured && data.getIntValue(Data.FORMAT_UINT16, data.size() - 2) != Crc16.calculate(data.getValue(), 0, data.size() - 2)) {
            onCGMSpecificOpsResponseReceivedWithCrcError(device, data);
            return;
        }
        int requestCode = data.getIntValue(Data.FORMAT_UINT8, 1);
        int responseCode = data.getIntValue(Data.FORMAT_UINT8, 2);
        if (responseCode == RESPONSE_SUCCESS) {
            onCGMSpecificOpsOperationCompleted(device, requestCode, secured);
        } else {
            onCGMSpecificOpsOperationError(device, requestCode, responseCode, secured);
        }
    }

    public abstract void onCGMSpecificOpsOperationCompleted(BluetoothDevice device, int requestCode, boolean secured);

    public abstract void onCGMSpecificOpsOperationError(BluetoothDevice device, int requestCode, int errorCode, boolean secured);

    public abstract void onCGMSpecificOpsResponseReceivedWithCrcError(BluetoothDevice device, Data data);
}
