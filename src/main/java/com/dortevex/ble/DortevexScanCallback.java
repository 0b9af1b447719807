/*
 * Handles scan events for one "scan" call. Each newly seen address is added to the singleton's
 * bleDevices list, and every advertisement is sent to Dart as "scanResultChange". Scanning stops
 * once a device with the wanted name appears. The Result from the "scan" call gets one reply: the
 * whole device list as JSON when scanning stops, or null if the scan fails.
 */
package com.dortevex.ble;

import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.alibaba.fastjson.JSON;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DortevexScanCallback<T> extends BleScanCallback<T> {

    MethodChannel.Result result;
    String name;

    /**
     * A Result takes one reply, so this flag stops onStop and onScanFailed from both answering.
     */
    boolean resulted = false;

    public DortevexScanCallback(MethodChannel.Result result, String name) {
        this.result = result;
        this.name = name;
    }

    @Override
    public void onLeScan(T device, int rssi, byte[] scanRecord) {

        // Precondition: the scan must produce DortevexBleDevice instances, or this cast throws.
        DortevexBleDevice bleDevice = (DortevexBleDevice) device;
        bleDevice.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
        bleDevice.setScanBytes(this.bytesToList(scanRecord));

        // Matches devices by address, so the list keeps only the first device seen at each
        // address.
        DortevexBleDevice seenDevice = DortevexBle.getInstance().bleDevices.stream().filter(item -> item.getBleAddress().equals(bleDevice.getBleAddress())).findFirst().orElse(null);

        if (seenDevice == null) {
            DortevexBle.getInstance().bleDevices.add(bleDevice);
        }
        // The match is exact and case-sensitive, and a device with no name never ends the scan.
        if ((bleDevice.getBleName() != null) && bleDevice.getBleName().equals(this.name)) {
            DortevexBle.getInstance().stopScan();
        }

        Map<String, Object> scanDevice = new HashMap<>();
        // The JSON covers the device together with the parsed scan record and byte list set above.
        scanDevice.put("data", JSON.toJSONString(device));

        DortevexBle.getInstance().methodChannel.invokeMethod("scanResultChange", scanDevice);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("ble-scan-result", "开始扫描...");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d("ble-scan-result", "停止扫描...");
        Log.d("ble-scan-result", JSON.toJSONString(DortevexBle.getInstance().bleDevices));
        if (!this.resulted) {
            this.resulted = true;
            this.result.success(JSON.toJSONString(DortevexBle.getInstance().bleDevices));
        }

    }

    @Override
    public void onScanFailed(int errorCode) {
        Log.d("ble-scan-result", "扫描失败..." + errorCode);
        if (!this.resulted) {
            this.resulted = true;
            this.result.success(null);
        }
        super.onScanFailed(errorCode);
    }

    /**
     * Masking with 0xFF gives unsigned values, so byte -1 becomes 255 and byte 0x7F stays 127.
     */
    public List<Integer> bytesToList(byte[] bytes) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < bytes.length; i++) {
            list.add(bytes[i] & 0xFF);
        }

        return list;
    }
}
