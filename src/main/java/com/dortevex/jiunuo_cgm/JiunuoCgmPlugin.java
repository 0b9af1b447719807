/*
 * Bridges the Flutter method channel "jiunuo_cgm" to the ZalrivexCgm singleton. onAttachedToEngine
 * creates the channel, registers this object as its handler and gives the singleton the same
 * channel, so that SDK callbacks can push events back to Dart. onMethodCall reads the arguments,
 * converts numeric ones from their string form, and either answers at once or passes the Result on
 * to be answered later. The activity field follows the activity lifecycle callbacks and is handed
 * to the singleton on "init" and to the permission check.
 */
package com.dortevex.jiunuo_cgm;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.zalrivex.blesdklibrary.api.BLEClientSDK;
import com.zalrivex.blesdklibrary.models.callRequestModel.DevicePairModel;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Flutter entry point. It parses channel arguments and hands every action to the ZalrivexCgm
 * singleton, which answers either at once or from SDK callbacks.
 */
public class JiunuoCgmPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {

  /**
   * Shared with ZalrivexCgm, which pushes unsolicited events such as readings and state changes
   * through it.
   */
  private MethodChannel channel;
  private Application context;
  /**
   * Package-private and null whenever no activity is attached, including before the first attach.
   */
  Activity activity;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "jiunuo_cgm");
    // The cast assumes the application context is the Application object, which
    // BLEClientSDK.initContext and ZalrivexCgm.init receive.
    this.context = (Application) flutterPluginBinding.getApplicationContext();
    channel.setMethodCallHandler(this);
    //回调使用methodChannel赋值
    ZalrivexCgm.getInstance().methodChannel = channel;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    Log.e("Method call", "执行infinovo---" + call.method);
    switch (call.method) {
      case "init":
        // The SDK context must be set before ZalrivexCgm.init fetches the module. activity is null
        // if "init" arrives before onAttachedToActivity.
        BLEClientSDK.initContext(context);
        ZalrivexCgm.getInstance().init(context, activity);
        result.success(true);
        break;
      case  "scan":
        // Each argument goes through toString, so a Dart int or string is accepted; an absent key
        // throws here, before anything reaches the SDK.
        String transmitterLot = call.argument("transmitterLot").toString();
        String transmitterPin = call.argument("transmitterPin").toString();
        // A Dart int 30 becomes "30" and parses to 30, but a double such as 30.0 becomes "30.0"
        // and makes parseInt throw.
        Integer duration = Integer.parseInt(call.argument("duration").toString());
        DevicePairModel pairModel = new DevicePairModel();
        // Lot and pin are trimmed so that stray whitespace typed by the user does not reach the
        // pairing request.
        pairModel.setTransmitterLot(transmitterLot.trim());
        pairModel.setTransmitterPin(transmitterPin.trim());
        // The result is not answered here; the singleton stores it and answers it from the pair
        // callback with the pair resCode.
        ZalrivexCgm.getInstance().startScanAction(pairModel, result, duration);
        break;
      case "stopScan":
        ZalrivexCgm.getInstance().stopScan();
        // Answered true at once, since stopScan and resetCGMDevice return nothing to wait for; a
        // later reset failure is only logged.
        result.success(true);
        break;
      case "resetCGMDevice":
        ZalrivexCgm.getInstance().resetCGMDevice();
        result.success (true);
        break;
      case "getSensorStatus":
        // From here on, each call hands its Result to the singleton, which answers it when the SDK
        // replies.
        ZalrivexCgm.getInstance().getSensorStatusAction(result);
        break;
      case "startSensor":
        ZalrivexCgm.getInstance().startSensorAction(result);
        break;
      case "getSensorStartTime":
        ZalrivexCgm.getInstance().getSensorStartTimeAction(result);
        break;
      case "getTransmitterInfo":
        ZalrivexCgm.getInstance().getTransmitterInfoAction(result);
        break;
      case "getGluCGMBatteryLevel":
        ZalrivexCgm.getInstance().getGluCGMBatteryLevelAction(result);
        break;
      case "sendCalibration":
        // Kept as a string here; the singleton trims it and parses it as a double.
        String calibrationValue = call.argument("calibration").toString();
        ZalrivexCgm.getInstance().sendCalibrationAction(calibrationValue, result);
        break;
      case "getHistoryDataCount":
        ZalrivexCgm.getInstance().getHistoryDataCountAction(result);
        break;
      case "getHistoryData":
        // Parsed like duration, so the row bounds must arrive as whole numbers.
        Integer startRow = Integer.parseInt(call.argument("startRow").toString());
        Integer endRow = Integer.parseInt(call.argument("endRow").toString());
        ZalrivexCgm.getInstance().getHistoryDataAction(startRow, endRow, result);
        break;
      case "check":
        // Uses the current activity, which is null if "check" arrives before onAttachedToActivity.
        PermissionUtil.askForPermissions(activity,result);
        break;
      default:
        // Any method name not listed above is reported back to Dart as not implemented.
        result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the handler is removed; the singleton keeps its reference to this channel.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // activity follows the attached one through config changes and is null while none is attached.
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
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

}
