/*
 * Keeps one shared Ble library instance and bridges Flutter method calls to it. init builds the
 * library with fixed options and the stored UUID strings. scan, connect and the read, write,
 * notify and MTU calls look devices up by MAC address and hand the library a callback object that
 * answers the Flutter Result. Two sets are shared with the callback classes: bleDevices for
 * scanned devices, and connectedDevices, which the connect and disconnect callbacks keep up to
 * date. The UUID setters must run before init, and init before the device calls, because init
 * parses the stored strings and the device calls go through the ble field it creates.
 */
package com.dortevex.ble;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.Options;
import cn.com.heaton.blelibrary.ble.model.BleFactory;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DortevexBle {
    // 允许的字符集
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    // 获取随机数
    private static String getRandomString(int sizeOfRandomString) {
        // A new Random is made on each call. For size 5, each of the 5 positions draws nextInt(36)
        // and appends the character at that index, giving something like a3k9z. Size 0 gives an
        // empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }


    /**
     * Created eagerly when the class loads. The callback classes reach ble, methodChannel, sink
     * and connectedDevices through getInstance, so all of them share this one state.
     */
    private static final DortevexBle instance = new DortevexBle();

    public static DortevexBle getInstance() {
        return instance;
    }

    /**
     * Null until init runs, then released and replaced on each later init.
     */
    public Ble ble;
    // Activity和Application
    private Application application;
    private Activity activity;
    // 暴露给Flutter的Channel
    public MethodChannel methodChannel;
    /**
     * Event stream for notification data; DortevexBleNotifyCallback drops notifications while this
     * is null.
     */
    public EventChannel.EventSink sink;
    private MethodChannel.Result result;

    // 扫描得到的可连接设备
    HashSet<DortevexBleDevice> bleDevices = new HashSet<>();
    // 己连接上的设备
    HashSet<DortevexBleDevice> connectedDevices = new HashSet<>();
    // 蓝牙配置
    private Options bleOptions;
    /**
     * Service and write-characteristic UUID strings used by init, read and enableNotify;
     * notifyUUID is used only by enableNotify.
     */
    private String serviceUUID;
    private String characteristicUUID;
    private String notifyUUID;
    private String notifyServiceUUID;

    private DortevexBle() {
    }

    // 初始化蓝牙
    public void init(Application application, Activity activity) {                     //初始化蓝牙
        // Releasing the earlier instance first lets init run more than once without two library
        // instances staying alive.
        if (ble != null) {
            ble.released();
            ble = null;
        }
        // The filter is built with no criteria, so it does not narrow the scan.
        ScanFilter scanFilter = new ScanFilter.Builder().build();
        this.application = application;
        this.activity = activity;
        // Fixed settings: no retry after a failed connect, a 20 s connect timeout and 20 s scan
        // period, at most 30 connections, and repeated scan hits ignored. UUID.fromString throws
        // on a null or malformed serviceUUID or characteristicUUID, so setServiceUUID and
        // setCharacteristicUUID must be called before this.
        ble = Ble.options()
                // BLE连接状态打印
                .setLogBleEnable(false)                                                //设置是否输出打印蓝牙日志
                .setThrowBleException(true)                                            //设置是否抛出蓝牙异常
                .setAutoConnect(false)                                                //设置是否自动连接
                .setIgnoreRepeat(true)
                .setConnectTimeout(20 * 1000)                                         //设置连接超时时长
                .setMaxConnectNum(30)
                .setScanFilter(scanFilter)
                .setScanPeriod(20 * 1000)                                             //设置扫描时长
                .setUuidService(UUID.fromString(serviceUUID))                    //设置主服务的uuid
                .setUuidWriteCha(UUID.fromString(characteristicUUID))//设置可写的特征的uuid
                .setConnectFailedRetryCount(0)         //设置连接失败重试次数
                // 自定义的工厂方法
                .setFactory(new BleFactory<DortevexBleDevice>() {
                    // The factory makes the library create DortevexBleDevice objects, which is why
                    // every callback casts its device to DortevexBleDevice.
                    @Override
                    public DortevexBleDevice create(String address, String name) {
                        return new DortevexBleDevice(address, name);
                    }
                })

                .create(application, new Ble.InitCallback() {                                 //初始化库
                    @Override
                    public void success() {
                        BleLog.e("MainApplication", "初始化成功");
                    }

                    @Override
                    public void failed(int failedCode) {
                        BleLog.e("MainApplication", "初始化失败：" + failedCode);
                    }
                });
        // 如果bleDevices不为空 且有要移除的设备 就将他们移除
        for (DortevexBleDevice bleDevice : bleDevices) {
            // Each scanned device has its stored callbacks cancelled before the set is replaced by
            // an empty one; connectedDevices is left as it is.
            if (bleDevice != null) {
                bleDevice.removeAllCallback();
            }
        }
        bleDevices = new HashSet<>();
    }

    public void setCharacteristicUUID(String uuid) {
        this.characteristicUUID = uuid;
    }

    public void setServiceUUID(String uuid) {
        this.serviceUUID = uuid;
    }

    public void setNotifyUUID(String uuid) {
        this.notifyUUID = uuid;
    }


    /**
     * Because bleDevices starts empty, connect finds as objects only the devices added after this
     * scan began; any other address falls back to connecting by MAC string.
     */
    public void scan(MethodChannel.Result result, long duration, String bleName) {
        this.result = result;
        bleDevices = new HashSet<>();

        DortevexScanCallback dortevexScanCallback = new DortevexScanCallback(result, bleName);
        ble.startScan(dortevexScanCallback, duration);
    }

    public void isScanning(MethodChannel.Result result) {
        result.success(ble.isScanning());
    }

    public void stopScan() {
        ble.stopScan();
    }

    /**
     * A scanned device object is preferred; otherwise the library connects by the address string.
     * Either way the connect callback answers the Result once: true on onReady, or false on the
     * first failure.
     */
    public void connect(String bleAddress, MethodChannel.Result result) {
        DortevexBleConnectCallback dortevexBleConnectCallback = new DortevexBleConnectCallback(result, activity);
        DortevexBleDevice bleDevice = getDeviceByAddress(bleAddress);
        if (bleDevice != null) {
            Log.d("连接设备", "连接设备中...");
            ble.connect(bleDevice, dortevexBleConnectCallback);
        } else {
            Log.d("连接设备", "未在设备扫描中找到设备..根据mac地址连接");
            ble.connect(bleAddress, dortevexBleConnectCallback);
        }
    }


    public DortevexBleDevice getDeviceByAddress(String address) {
        // Exact, case-sensitive match on the MAC string; returns the first match or null.
        return bleDevices.stream().filter(element -> element.getBleAddress().equals(address)).findFirst().orElse(null);
    }

    // 断开连接
    public void disconnect(String bleAddress, MethodChannel.Result result) {
        // Only devices in connectedDevices are disconnected. An unknown address answers true at
        // once, because from this class's view nothing is connected.
        DortevexBleDevice bleDevice = getConnectedDeviceByAddress(bleAddress);
        if (bleDevice != null) {
            DortevexBleDisconnectCallback dortevexBleDisconnectCallback = new DortevexBleDisconnectCallback(result, activity);
            ble.disconnect(bleDevice, dortevexBleDisconnectCallback);
        } else {
            result.success(true);
        }
    }

    // 根据地址获取设备
    public DortevexBleDevice getConnectedDeviceByAddress(String address) {
        // connectedDevices changes only through the connect and disconnect callbacks, so this
        // reflects their events rather than a live query; getDeviceConnectionState asks the system
        // instead.
        return connectedDevices.stream().filter(element -> element.getBleAddress().equals(address)).findFirst().orElse(null);
    }

    public void read(String bleAddress, MethodChannel.Result result) {
        // Reads characteristicUUID under serviceUUID, both set before init. The callback is stored
        // on the device so removeAllCallback can cancel it. An unknown address answers an empty
        // list, the same shape a failed read gives.
        DortevexBleDevice bleDevice = getConnectedDeviceByAddress(bleAddress);
        if (bleDevice != null) {
            DortevexBleReadCallback readCallback = new DortevexBleReadCallback<>(result, activity);
            bleDevice.readCallback = readCallback;
            ble.readByUuid(bleDevice, UUID.fromString(serviceUUID), UUID.fromString(characteristicUUID), readCallback);
        } else {
            result.success(new ArrayList<>());
        }
    }

    /**
     * Same as read but with caller-given UUID strings; a malformed string makes UUID.fromString
     * throw before the read starts.
     */
    public void readByUUID(String bleAddress, String serviceUUID, String characteristicUUID, MethodChannel.Result result) {
        DortevexBleDevice bleDevice = getConnectedDeviceByAddress(bleAddress);
        if (bleDevice != null) {
            DortevexBleReadCallback readCallback = new DortevexBleReadCallback<>(result, activity);
            bleDevice.readCallback = readCallback;
            ble.readByUuid(bleDevice, UUID.fromString(serviceUUID), UUID.fromString(characteristicUUID), readCallback);
        } else {
            result.success(new ArrayList<>());
        }
    }


    /**
     * No UUIDs are passed here, unlike writeByUuid. The write callback answers true or false, and
     * an address not in connectedDevices answers false at once.
     */
    public void write(String bleAddress, byte[] value, MethodChannel.Result result) {
        Log.d("ble-write", "停止扫描...");
        DortevexBleDevice bleDevice = getConnectedDeviceByAddress(bleAddress);
        if (bleDevice != null) {
            DortevexBleWriteCallback dortevexBleWriteCallback = new DortevexBleWriteCallback<>(result, activity);
            bleDevice.writeCallback = dortevexBleWriteCallback;
            ble.write(bleDevice, value, dortevexBleWriteCallback);
        } else {
            result.success(false);
        }
    }

    public void writeByUuid(String bleAddress, byte[] value, String serviceUuid, String characteristicUuid, MethodChannel.Result result) {
        Log.d("writeByUuid-ble-write", "停止扫描...");
        DortevexBleDevice bleDevice = getConnectedDeviceByAddress(bleAddress);
        if (bleDevice != null) {
            Log.d("writeByUuid-ble-write", "开始写入...");
            DortevexBleWriteCallback dortevexBleWriteCallback = new DortevexBleWriteCallback<>(result, activity);
            bleDevice.writeCallback = dortevexBleWriteCallback;
            ble.writeByUuid(bleDevice, value, UUID.fromString(serviceUuid), UUID.fromString(characteristicUuid), dortevexBleWriteCallback);
        } else {
            result.success(false);
        }
    }

    /**
     * Uses serviceUUID with notifyUUID, not characteristicUUID. enable false disables notifications.
     * The random 5-character id tells notify callbacks apart in logs.
     */
    public void enableNotify(DortevexBleDevice bleDevice, boolean enable, MethodChannel.Result result) {
        DortevexBleNotifyCallback dortevexBleNotifyCallback = new DortevexBleNotifyCallback<>(result, activity);
        // Stored on the device so removeAllCallback can cancel it when the device disconnects.
        dortevexBleNotifyCallback.id = getRandomString(5);
        bleDevice.notifyCallback = dortevexBleNotifyCallback;
        Log.e("设置notify", "设置notify为-" + enable + characteristicUUID + "--" + serviceUUID);
        ble.enableNotifyByUuid(bleDevice, enable, UUID.fromString(serviceUUID), UUID.fromString(notifyUUID), dortevexBleNotifyCallback);
    }

    /**
     * Always passes true, so this only enables notifications; an unknown address answers false.
     */
    public void setNotify(String bleAddress, MethodChannel.Result result) {
        DortevexBleDevice bleDevice = getConnectedDeviceByAddress(bleAddress);
        if (bleDevice != null) {
            enableNotify(bleDevice, true, result);
        } else {
            result.success(false);
        }
    }

    /**
     * Like enableNotify, but the caller names the service and characteristic; the random id again
     * only tags log lines.
     */
    public void enableNotifyByUuid(DortevexBleDevice bleDevice, boolean enable, MethodChannel.Result result, String serviceUuid, String characteristicUuid) {
        DortevexBleNotifyCallback dortevexBleNotifyCallback = new DortevexBleNotifyCallback<>(result, activity);
        dortevexBleNotifyCallback.id = getRandomString(5);
        bleDevice.notifyCallback = dortevexBleNotifyCallback;
        Log.e("设置notifyByUuid", "设置notify为-" + enable + serviceUuid + "--" + characteristicUuid);
        ble.enableNotifyByUuid(bleDevice, enable, UUID.fromString(serviceUuid), UUID.fromString(characteristicUuid), dortevexBleNotifyCallback);
    }

    public void setNotifyByUuid(String bleAddress, MethodChannel.Result result, String serviceUuid, String characteristicUuid) {
        DortevexBleDevice bleDevice = getConnectedDeviceByAddress(bleAddress);
        if (bleDevice != null) {
            enableNotifyByUuid(bleDevice, true, result, serviceUuid, characteristicUuid);
        } else {
            result.success(false);
        }
    }

    /**
     * Asks the system BluetoothManager for GATT-connected devices instead of using
     * connectedDevices, so links made outside this class count too. Answers true if any connected
     * address equals address exactly, and logs every device name.
     */
    public void getDeviceConnectionState(Application application, String address, MethodChannel.Result result) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);


        List<BluetoothDevice> list = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        boolean hasDevice = false;
        for (BluetoothDevice connectedDevice : list) {
            if (connectedDevice.getAddress().equals(address)) {
                hasDevice = true;
            }
            Log.e("找到已连接的设备", String.valueOf(connectedDevice.getName()));
        }
        result.success(hasDevice);
    }

    public void setMTU(String bleAddress, int mtu, MethodChannel.Result result) {
        DortevexBleDevice connectedDevice = null;
        // Streams need API 24 (N). Below that the lookup is skipped and the call answers false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectedDevice = getConnectedDeviceByAddress(bleAddress);
        }
        if (connectedDevice != null) {
            DortevexBleMtuCallback dortevexBleMtuCallback = new DortevexBleMtuCallback(result);
            // The library gets the address string, not the device object; DortevexBleMtuCallback
            // answers with the new MTU, the status and the device name.
            ble.setMTU(bleAddress, mtu, dortevexBleMtuCallback);
        } else {
            result.success(false);
        }
    }
}
