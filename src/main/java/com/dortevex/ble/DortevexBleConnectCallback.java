/*
 * Library callback for one connect request. It keeps DortevexBle.connectedDevices in step with
 * connection events and reports each change to Flutter as a deviceStateChange call carrying
 * deviceId and an Android BluetoothProfile state. onReady adds the device and answers true.
 * onConnectFailed reports connectFailed and answers false if nothing was answered yet. A later
 * disconnect removes the device and cancels its callbacks without touching the Result.
 */
package com.dortevex.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DortevexBleConnectCallback<T> extends BleConnectCallback<T> {
    String id;
    MethodChannel.Result result;
    /**
     * A Flutter Result may be answered only once. This flag lets onReady and onConnectFailed fire
     * more than once across reconnects without a second reply.
     */
    boolean resulted = false;

    Activity activity;

    public DortevexBleConnectCallback(MethodChannel.Result result, Activity activity) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onConnectionChanged(T t) {
        // Only the disconnected case is handled here; the connected state is reported from onReady
        // instead.
        if (t != null) {
            DortevexBleDevice device = (DortevexBleDevice) t;
            String address = device.getBleAddress();

            if (device.isDisconnected()) {
                Log.d("ble connect", "断开连接");
                DortevexBle.getInstance().connectedDevices.remove(t);
                device.removeAllCallback();
                // 通知Flutter
                Map<String, Object> args = new HashMap<>();
                args.put("deviceId", address);
                args.put("deviceState", BluetoothProfile.STATE_DISCONNECTED);
                DortevexBle.getInstance().methodChannel.invokeMethod("deviceStateChange", args);
            }
        }
    }

    @Override
    public void onConnectCancel(T t) {
        super.onConnectCancel(t);
    }

    @Override
    public void onReady(T t) {
        Log.d("ble connect", "连接成功");
        // On API 24+, an entry with the same address is dropped with its callbacks before t is
        // added. The match is by address rather than by set equality, so a different object for
        // the same device is also caught.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DortevexBleDevice connectedDevice = DortevexBle.getInstance().connectedDevices.stream().filter(element -> element.getBleAddress().equals(((DortevexBleDevice) t).getBleAddress())).findFirst().orElse(null);
            if (connectedDevice != null) {
                Log.d("ble connect", "发现有异常设备移除该设备");
                connectedDevice.removeAllCallback();
                DortevexBle.getInstance().connectedDevices.remove(connectedDevice);
            }
        }

        if (!DortevexBle.getInstance().connectedDevices.contains(t)) {
            DortevexBle.getInstance().connectedDevices.add((DortevexBleDevice) t);
        }
        Log.d("ble connect", "连接---" + DortevexBle.getInstance().connectedDevices.size());
        // 通知Flutter
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", ((DortevexBleDevice) t).getBleAddress());
        args.put("deviceState", BluetoothProfile.STATE_CONNECTED);
        DortevexBle.getInstance().methodChannel.invokeMethod("deviceStateChange", args);
        if (!resulted) {
            result.success(true);
            resulted = true;
        }
    }

    @Override
    public void onServicesDiscovered(T t, BluetoothGatt gatt) {
        super.onServicesDiscovered(t, gatt);
    }

    @Override
    public void onConnectFailed(T t, int failedCode) {
        super.onConnectFailed(t, failedCode);
        Log.d("ble connect", "连接失败");
        Log.d("ble connect error code", String.valueOf(failedCode));
        // 通知Flutter
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", ((DortevexBleDevice) t).getBleAddress());
        args.put("deviceState", BluetoothProfile.STATE_DISCONNECTED);
        DortevexBle.getInstance().methodChannel.invokeMethod("deviceStateChange", args);
        // Any exception while reporting the failure is caught and ignored, so it does not
        // propagate out of the library callback.
        try {
            if (!resulted) {
                // 通知Flutter真失败了
                DortevexBle.getInstance().methodChannel.invokeMethod("connectFailed", ((DortevexBleDevice) t).getBleAddress());
                result.success(false);
                resulted = true;
            }
        } catch (Exception e) {

        }
    }
}
