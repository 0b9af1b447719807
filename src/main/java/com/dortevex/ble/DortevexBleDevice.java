/*
 * Device object the library creates through DortevexBle's factory. It holds one callback field per
 * kind (connect, read, write, notify) so removeAllCallback can cancel them through the shared
 * library instance on disconnect or re-init. It also carries a scan-byte list that starts empty
 * and is replaced wholesale by the setter.
 */
package com.dortevex.ble;

import android.util.Log;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DortevexBleDevice extends BleDevice {
    DortevexBleConnectCallback callback;
    DortevexBleReadCallback readCallback;
    DortevexBleWriteCallback writeCallback;
    DortevexBleNotifyCallback notifyCallback;

    public DortevexBleDevice(String address, String name) {
        super(address, name);
    }

    private List<Integer> scanBytes = new ArrayList<Integer>();

    // 移除所有监听
    public void removeAllCallback() {
        Log.d("remove callback", "移除所有监听");
        // Goes through DortevexBle.getInstance().ble, so it must not run before init has created
        // the library instance.
        DortevexBle.getInstance().ble.cancelCallback(callback);
        DortevexBle.getInstance().ble.cancelCallback(readCallback);
        DortevexBle.getInstance().ble.cancelCallback(writeCallback);
        DortevexBle.getInstance().ble.cancelCallback(notifyCallback);
    }

    public List<Integer> getScanBytes() {
        return scanBytes;
    }

    public void setScanBytes(List<Integer> scanBytes) {
        this.scanBytes = scanBytes;
    }
}
