/*
 * Answers one read request. A successful read sends the characteristic's bytes as a list of
 * unsigned ints; a failure sends an empty list, so an empty reply means either a failed read or an
 * empty value. The reply is posted to the Activity's UI thread and sent only once.
 */
package com.dortevex.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class DortevexBleReadCallback<T> extends BleReadCallback<T> {
    MethodChannel.Result result;
    boolean resulted = false;

    Activity activity;

    public DortevexBleReadCallback(MethodChannel.Result result, Activity activity) {
        this.result = result;
        this.activity = activity;
    }

    @Override
    public void onReadSuccess(T t, BluetoothGattCharacteristic characteristic) {
        super.onReadSuccess(t, characteristic);
        Log.d("Dortevex ble 读取数据", ByteUtils.bytes2HexStr(characteristic.getValue()));
        invokeResult(bytesToList(characteristic.getValue()));
    }

    public List<Integer> bytesToList(byte[] data) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < data.length; i++) {
            // Same unsigned conversion as the notify callback: bytes 0x01 and 0xFE give [1, 254].
            list.add(data[i] & 0xff);
        }
        return list;
    }


    @Override
    public void onReadFailed(T t, int failedCode) {
        super.onReadFailed(t, failedCode);
        Log.d("Dortevex ble 读取数据", "读取数据失败" + failedCode);
        // Failure answers with an empty list, once, on the UI thread.
        invokeResult(new ArrayList<Integer>());
    }

    private void invokeResult(List<Integer> data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is touched only on the UI thread, which limits the reply to one even if
                // the library reports twice.
                if (!resulted) {
                    result.success(data);
                    resulted = true;
                }

            }
        });
    }
}
