/*
 * Callback for a disconnect request. When the library reports the device disconnected, it removes
 * the device from connectedDevices, tells Flutter through deviceStateChange with
 * STATE_DISCONNECTED and answers the Result true. The answer and the cancelling of the device's
 * callbacks happen only on the first such event, guarded by resulted. Ready, failure, cancel and
 * service events do not answer the Result.
 */
package com.dortevex.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DortevexBleDisconnectCallback<T> extends BleConnectCallback<T> {

    MethodChannel.Result result;
    boolean resulted = false;

    Activity activity;

    public DortevexBleDisconnectCallback(MethodChannel.Result result, Activity activity) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onConnectionChanged(T t) {
        if (t != null) {
            DortevexBleDevice device = (DortevexBleDevice) t;
            // Connection changes that do not leave the device disconnected are ignored.
            if (device.isDisconnected()) {
                Log.d("ble disconnect", "断开连接成功");
                DortevexBle.getInstance().connectedDevices.remove(t);
                // 通知Flutter
                Map<String, Object> args = new HashMap<>();
                args.put("deviceId", device.getBleAddress());
                args.put("deviceState", BluetoothProfile.STATE_DISCONNECTED);
                DortevexBle.getInstance().methodChannel.invokeMethod("deviceStateChange", args);
                if (!resulted) {
                    resulted = true;
                    result.success(true);
                    device.removeAllCallback();
                }
            }
        }
    }

    @Override
    public void onConnectCancel(T t) {
        super.onConnectCancel(t);
    }

    @Override
    public void onReady(T t) {

    }

    @Override
    public void onServicesDiscovered(T t, BluetoothGatt gatt) {
        super.onServicesDiscovered(t, gatt);
    }

    @Override
    public void onConnectFailed(T t, int failedCode) {
        super.onConnectFailed(t, failedCode);
    }
}
