/*
 * Serves one enable-notify request and then the notifications that follow. Each changed
 * characteristic value becomes a list of unsigned byte values, sent with the device address to
 * DortevexBle's EventSink. Success or failure of enabling answers the request's Result once. Both
 * paths post to the Activity's UI thread, where Flutter channel replies and events are delivered.
 */
package com.dortevex.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DortevexBleNotifyCallback<T> extends BleNotifyCallback<T> {
    /**
     * Default tag; DortevexBle replaces it with a random 5-character string.
     */
    String id = "ID";
    MethodChannel.Result result;
    Activity activity;
    boolean resulted = false;

    public DortevexBleNotifyCallback(MethodChannel.Result result, Activity activity) {
        this.result = result;
        this.activity = activity;
    }


    @Override
    public void onChanged(T t, BluetoothGattCharacteristic characteristic) {
        if (t != null) {
            Log.d("[" + id + "] onChanged----", characteristic.getValue().toString());
            invokeNotify(bytesToList(characteristic.getValue()), ((DortevexBleDevice) t).getBleAddress());
        }
    }

    @Override
    public void onNotifySuccess(T device) {
        super.onNotifySuccess(device);

        Log.d("notify Data", "notify 成功");
        invokeResult(true);
    }

    private void invokeNotify(List<Integer> data, String address) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("notify Data", "开始Notify write后的数据 -> " + data.toString());
                Map<String, Object> map = new HashMap<>();
                map.put("data", data);
                map.put("bleAddress", address);
                // While sink is null, a notification is dropped, not queued.
                if (DortevexBle.getInstance().sink != null) {
                    DortevexBle.getInstance().sink.success(map);
                }
            }
        });
    }

    private void invokeResult(boolean data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("notify Data", "notify设置成功");
                // resulted is read and set only on the UI thread, so success and failure cannot
                // both reply.
                if (!resulted) {
                    result.success(data);
                    resulted = true;
                }
            }
        });
    }

    @Override
    public void onNotifyFailed(T t, int failedCode) {
        Log.d("notify Data", "notify 失败" + failedCode);
        invokeResult(false);
    }

    public List<Integer> bytesToList(byte[] data) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff gives unsigned values: byte -1 (0xFF) becomes 255 and 0x7F stays
            // 127, so Flutter sees 0 to 255 rather than negative numbers.
            list.add(data[i] & 0xff);
        }
        return list;
    }
}
