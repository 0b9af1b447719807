/*
 * Bridges Flutter calls to the shared DortevexBle singleton for Bluetooth Low Energy work.
 * onAttachedToEngine opens the "dortevex_ble" method channel and the "dortevex_ble_event" event
 * channel. It gives the method channel to the singleton so native code can call back into Dart,
 * and onListen gives it the event sink the same way. onMethodCall reads the common arguments
 * first, then dispatches on the method name and passes the Result along, so most operations reply
 * later from DortevexBle. The activity-lifecycle callbacks keep the current Activity, which "init"
 * and "check" pass on.
 */
package com.dortevex.ble;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * 蓝牙工具插件
 */
public class BlePlugin  implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler {

    // 定义回调事件
    private EventChannel eventChannel;
    /**
     * Set only in onListen, where the same sink is also copied to the singleton.
     */
    private EventChannel.EventSink sink;

    // 注册插件时的传递参数
    Activity activity;
    /**
     * The application context is held as an Application and used for init, the background check
     * and the connection-state query.
     */
    private Application context;
    // 定义调用事件
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "dortevex_ble");
        context = (Application) flutterPluginBinding.getApplicationContext();

        channel.setMethodCallHandler(this);

        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "dortevex_ble_event");

        eventChannel.setStreamHandler(this);

        // Native scan code sends "scanResultChange" through this singleton field, so it must be
        // set before any scan starts.
        DortevexBle.getInstance().methodChannel = this.channel;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String bleAddress = call.argument("bleAddress");
        // toByte gives null for a missing or empty "data" list, so calls that send no data pass
        // null on.
        byte[] data = this.toByte(call.argument("data"));
        // A UUID argument that is absent becomes an empty string, so "config" and the ...ByUuid
        // calls receive "" for anything the caller omits.
        String serviceUUID = call.hasArgument("serviceUUID") ? call.argument("serviceUUID").toString() : "";
        String characteristicUUID = call.hasArgument("characteristicUUID") ? call.argument("characteristicUUID").toString() : "";

        String notifyUUID = call.hasArgument("notifyUUID") ? call.argument("notifyUUID").toString() : "";


        // Logs on every call whether this app's process is out of the foreground.
        Log.i("BLE-PLUGIN", "BLE 是否在后台执行 -> " + isBackground(this.context));

        // A method name not matched here sends no reply on result.
        switch (call.method) {
            case "init":
                // activity is null while no activity is attached, and "init" and "check" pass it
                // on as it is.
                DortevexBle.getInstance().init(context, activity);
                result.success(true);
                break;
            case "scan":
                String name = call.argument("name");
                // "time" must be present as an int to unbox; it is widened to Long, and scan keeps
                // result so it can reply later.
                int time = call.argument("time");
                DortevexBle.getInstance().scan(result, Long.valueOf(time), name);
                break;
            case "stopScan":
                DortevexBle.getInstance().stopScan();
                result.success(true);
                break;
            case "isScanning":
                DortevexBle.getInstance().isScanning(result);
                break;
            // Stores all three UUIDs on the singleton, with "" for any not passed.
            case "config":
                // serviceUUID, characteristicUUID, notifyUUID
                DortevexBle.getInstance().setServiceUUID(serviceUUID);
                DortevexBle.getInstance().setCharacteristicUUID(characteristicUUID);
                DortevexBle.getInstance().setNotifyUUID(notifyUUID);
                result.success(true);
                break;
            case "setNotifyByUuid":
                DortevexBle.getInstance().setNotifyByUuid(bleAddress, result, serviceUUID, notifyUUID);
                break;
            case "writeByUuid":
                Log.e("ble-data", String.valueOf(data));
                DortevexBle.getInstance().writeByUuid(bleAddress, data, serviceUUID, characteristicUUID, result);
                break;
            case "readByUuid":
                // Unlike writeByUuid, both UUIDs are read straight from the call, so they must be
                // present here.
                DortevexBle.getInstance().readByUUID(bleAddress, call.argument("serviceUUID").toString(), call.argument("characteristicUUID").toString(), result);
                break;
            case "write":
                Log.e("ble-data", String.valueOf(data));
                DortevexBle.getInstance().write(bleAddress, data, result);
                break;
            case "read":
                DortevexBle.getInstance().read(bleAddress, result);
                break;
            case "setNotify":
                DortevexBle.getInstance().setNotify(bleAddress, result);
                break;
            case "connect":
                DortevexBle.getInstance().connect(bleAddress, result);
                break;
            case "disconnect":
                DortevexBle.getInstance().disconnect(bleAddress, result);
                break;
            case "checkConnect":
                // This call takes its address from "address", not "bleAddress", and the argument
                // is required.
                String address = call.argument("address").toString();
                DortevexBle.getInstance().getDeviceConnectionState(context, address, result);
                break;
            case "check":
                PermissionUtil.askForPermissions(activity, result);
                break;
            case "mtu":
                // "mtuValue" must be present as an int to unbox.
                int mtuValue = call.argument("mtuValue");
                DortevexBle.getInstance().setMTU(bleAddress, mtuValue, result);
                break;
        }

    }

    /**
     * Each Integer is narrowed to its low 8 bits, so 255 becomes -1 and 256 becomes 0; values from
     * 0 to 255 round-trip with the unsigned list DortevexScanCallback builds.
     */
    public byte[] toByte(List<Integer> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }

        byte[] bytes = new byte[data.size()];

        for (int i = 0; i < data.size(); i++) {
            Integer integer = data.get(i);
            bytes[i] = (byte) integer.intValue();
        }

        return bytes;
    }

    /**
     * Finds this app's entry by package name and reports true for any importance other than
     * foreground; if no entry matches, it returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }


    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Clearing both handlers stops further Dart calls and stream events from reaching this
        // instance.
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // activity stays null from a configuration change until
        // onReattachedToActivityForConfigChanges sets it again.
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Each new listener replaces the sink shared with DortevexBle, so only the latest Dart stream
        // gets events.
        this.sink = events;
        DortevexBle.getInstance().sink = this.sink;
    }

    /**
     * Cancelling leaves the stored sink in place on both this plugin and the singleton.
     */
    @Override
    public void onCancel(Object arguments) {

    }
}
