/*
 * Answers one write request with true on onWriteSuccess or false on onWriteFailed. The reply is
 * posted to the Activity's UI thread and guarded by resulted, so only the first outcome reaches
 * Flutter.
 */
package com.dortevex.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;

import io.flutter.plugin.common.MethodChannel;

public class DortevexBleWriteCallback<T> extends BleWriteCallback<T> {
    MethodChannel.Result result;
    boolean resulted = false;

    Activity activity;


    /**
     * The device and characteristic arguments are not used; only the outcome is sent.
     */
    @Override
    public void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic) {

        Log.d("dortevex-ble-write", "写入数据成功");

        invokeResult(true);
    }

    public DortevexBleWriteCallback(MethodChannel.Result result, Activity activity) {
        this.result = result;
        this.activity = activity;
    }

    @Override
    public void onWriteFailed() {
        Log.d("dortevex-ble-write", "写入数据失败");
        invokeResult(false);

    }

    private void invokeResult(boolean data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!resulted) {
                    result.success(data);
                    resulted = true;
                }

            }
        });
    }
}
