// Replacement for the BLE library cn.com.heaton.blelibrary (not served): the members the ble
// plugin calls, on Android's own android.bluetooth API.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.le.ScanFilter;
import android.content.Context;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;

import java.util.UUID;

/** The library's settings, built by Ble.options() and handed to create. */
public class Options {
    boolean autoConnect;
    boolean ignoreRepeat;
    long connectTimeout = 10 * 1000;
    int maxConnectNum = 7;
    ScanFilter scanFilter;
    long scanPeriod = 10 * 1000;
    UUID uuidService;
    UUID uuidWriteCha;
    BleFactory factory;

    /** This replacement logs through BleLog whatever is set. */
    public Options setLogBleEnable(boolean logBleEnable) {
        return this;
    }

    /** This replacement reports failures through the callbacks and throws none. */
    public Options setThrowBleException(boolean throwBleException) {
        return this;
    }

    public Options setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

    /** Report each device once a scan. */
    public Options setIgnoreRepeat(boolean ignoreRepeat) {
        this.ignoreRepeat = ignoreRepeat;
        return this;
    }

    public Options setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public Options setMaxConnectNum(int maxConnectNum) {
        this.maxConnectNum = maxConnectNum;
        return this;
    }

    public Options setScanFilter(ScanFilter scanFilter) {
        this.scanFilter = scanFilter;
        return this;
    }

    public Options setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
        return this;
    }

    public Options setUuidService(UUID uuidService) {
        this.uuidService = uuidService;
        return this;
    }

    public Options setUuidWriteCha(UUID uuidWriteCha) {
        this.uuidWriteCha = uuidWriteCha;
        return this;
    }

    /** This replacement does not retry a failed connection. */
    public Options setConnectFailedRetryCount(int connectFailedRetryCount) {
        return this;
    }

    public Options setFactory(BleFactory factory) {
        this.factory = factory;
        return this;
    }

    public <T extends BleDevice> Ble<T> create(Context context, Ble.InitCallback callback) {
        Ble<T> ble = new Ble<>(context.getApplicationContext(), this);
        if (ble.adapter == null) {
            callback.failed(Ble.NOT_SUPPORT_BLE);
        } else {
            callback.success();
        }
        return ble;
    }
}
