/*
 * DortevexBle.setMTU creates one of these per request; it answers with a map of the negotiated
 * mtu, the status code the library reports and the device name.
 */
package com.dortevex.ble;

import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DortevexBleMtuCallback extends BleMtuCallback<BleDevice> {
    MethodChannel.Result result;

    public DortevexBleMtuCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onMtuChanged(BleDevice device, int mtu, int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("mtu", mtu);
        map.put("status", status);
        map.put("name", device.getBleName());
        result.success(map);
    }
}
