/*
 * Holds one shared instance that sends commands to the SDK's TransmitterPairProxy module and turns
 * the replies into maps for Dart. Replies come in two ways. Some commands return an Observable,
 * which is subscribed on an IO thread and delivered on the main thread. Others are answered
 * through the TransmitterPairCallBack methods this class implements, once init has registered the
 * instance. Each pending Flutter Result sits in its own field so that the later reply can find it.
 * Unsolicited events (pair results, new readings, device state and history records) are pushed
 * through methodChannel on the activity's UI thread, so the channel and activity must be set
 * first.
 */
package com.dortevex.jiunuo_cgm;

import android.app.Activity;
import android.app.Application;

import com.zalrivex.blesdklibrary.api.BLEClientSDK;
import com.zalrivex.blesdklibrary.api.TransmitterPairProxy;
import com.zalrivex.blesdklibrary.api.callback.GluCGMHistoryDataCallBackImpl;
import com.zalrivex.blesdklibrary.api.callback.TransmitterPairCallBack;
import com.zalrivex.blesdklibrary.models.callRequestModel.CalibrationModel;
import com.zalrivex.blesdklibrary.models.callRequestModel.DevicePairModel;
import com.zalrivex.blesdklibrary.models.callRequestModel.HistoryDataRequestParamModel;
import com.zalrivex.blesdklibrary.models.callbackModel.CGMCurStatueModel;
import com.zalrivex.blesdklibrary.models.callbackModel.CGMResResultModel;
import com.zalrivex.blesdklibrary.models.callbackModel.HisCountModel;
import com.zalrivex.blesdklibrary.models.callbackModel.ResCGMValueModel;
import com.zalrivex.blesdklibrary.models.callbackModel.SensorInfoModel;
import com.zalrivex.blesdklibrary.models.callbackModel.SensorStartTimeModel;
import com.zalrivex.blesdklibrary.models.callbackModel.StartParamModel;

import io.flutter.Log;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the SDK pair callbacks, so one registered instance receives every pair, sensor,
 * battery, reading and state reply.
 */
public class ZalrivexCgm implements TransmitterPairCallBack{
    public EventChannel.EventSink sink;
    /**
     * Assigned by the plugin when it attaches to the engine; every push to Dart goes through it.
     */
    public MethodChannel methodChannel;
    
    /**
     * Created in the static block when the class loads, so getInstance returns the same object on
     * every call.
     */
    private static ZalrivexCgm instance;
    /**
     * Holds the pending scan call until the first pair callback answers it and clears it; a second
     * scan started before then replaces the first without answering it.
     */
    private MethodChannel.Result scanResult;
    /**
     * Last pair resCode received; stays at 9999 until a pair callback arrives.
     */
    private Integer connectCode = 9999;
    private Activity activity;
    private Application application;
    private MethodChannel.Result startSensorResult;
    private MethodChannel.Result getSensorStartTimeResult;
    private MethodChannel.Result sendCalibrationResult;
    private MethodChannel.Result getTransmitterInfoResult;
    private MethodChannel.Result getHistoryDataCountResult;
    private MethodChannel.Result getHistoryDataResult;
    private SensorInfoModel sensorInfoModel;
    private MethodChannel.Result getSensorStatusResult;
    private MethodChannel.Result getGluCGMBatteryLevelResult;
    /**
     * Replaced by a new one-element list on each history request, so earlier ranges are not
     * re-sent.
     */
    private ArrayList<HistoryDataRequestParamModel> paramModels = new ArrayList<>();
    
    public static ZalrivexCgm getInstance() {
        return instance;
    }
    
    static {
        instance = new ZalrivexCgm();
    }
    
    public ZalrivexCgm() {
        Log.d("construct", "constructor");
    }
    
    /**
     * Saves the application and activity so a successful reset can register again with the same
     * values; each call re-registers this instance as the SDK's response callback.
     */
    public void init(Application application, Activity activity) {
        this.activity = activity;
        this.application = application;
        BLEClientSDK.getModule(TransmitterPairProxy.class).setResponseCallback(this);
    }

    //开始扫描
    public void startScanAction(DevicePairModel pairModel, MethodChannel.Result result, Integer duration) {
        // Queries the device status first; its reply arrives in onResGluCGMStatueCallBack and is
        // pushed to Dart as cgmStateChange.
        BLEClientSDK.getModule(TransmitterPairProxy.class).getGluCGMStatues();
        // Stored before the pair request is sent so that the pair callback can find it even if it
        // fires quickly.
        scanResult = result;

        // The outcome arrives in onResGluCGMPairResultCallBack, which pushes pairResultChange and
        // answers scanResult with the resCode.
        BLEClientSDK.getModule(TransmitterPairProxy.class).sendGluCGMDevicePair(pairModel);

        Log.d("startScanAction", "执行成功---duration:" + duration);
    }
    //重置设备
    public void resetCGMDevice() {
        Observable<CGMResResultModel> observable = BLEClientSDK.getModule(TransmitterPairProxy.class).resetCGMDevice();
        // No request was made, so nothing more happens; the Dart side has already been answered
        // true by the plugin.
        if (observable == null) {
            return;
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Consumer<CGMResResultModel>() {
                    @Override
                    public void accept(CGMResResultModel state) throws Exception {
                        Log.d("resetCGMDevice", "Exception" + state);
                        // After a successful reset, the SDK context and the response callback are
                        // set up again from the saved application and activity, so that later
                        // callbacks still reach this instance.
                        if ((Integer) state.get("resCode") == CGMResResultModel.SUCCESS) {
                            BLEClientSDK.initContext(ZalrivexCgm.this.application);
                            ZalrivexCgm.this.init(ZalrivexCgm.this.application, ZalrivexCgm.this.activity);
                        }
                    }
                }, error -> Log.e("resetCGMDevice", "reset failed: " + error));
    }
    //停止扫描
    public void stopScan() {
        Log.d("stopScan", "执行成功");
        BLEClientSDK.getModule(TransmitterPairProxy.class).sendGluCGMStopScan();
    }
    //查询设备状态
    public void getSensorStatusAction(MethodChannel.Result result) {
        Log.d("getSensorStatusAction", "执行成功");
        getSensorStatusResult = result;
        Observable<CGMResResultModel> observable = BLEClientSDK.getModule(TransmitterPairProxy.class).getGluCGMSensorStatusInfo();
        // Answered at once with an error, since no reply would ever come.
        if (observable == null) {
            result.error("error", "the SDK made no request", null);
            return;
        }

        // The request runs on an IO thread and the reply is handled on the main thread, where
        // Flutter requires a Result to be answered.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Consumer<CGMResResultModel>() {
                    @Override
                    public void accept(CGMResResultModel state) throws Exception {
                        Log.d("getSensorStatusAction", "Exception" + state);
                        if (getSensorStatusResult != null) {
                            Map<String, Object> resultData = new HashMap<String, Object>();
                            resultData.put("resCode", state.get("resCode"));
                            resultData.put("resMsg", state.get("resMsg"));
                            // resData is expected to be a SensorInfoModel; only its running flag
                            // is forwarded, next to resCode and resMsg.
                            resultData.put("cgmRunning",((SensorInfoModel)state.get("resData")).isCgmRunning());
                            getSensorStatusResult.success(resultData);
                        }
                    }
                }, error -> getSensorStatusResult.error("error", error.getMessage(), null));
    }
    //发出启动传感器命令
    public void startSensorAction(MethodChannel.Result result) {
        startSensorResult = result;
        // The sensor is started with the current device time and an empty sensor lot; the answer
        // comes through onResGluCGMStartSensorCallBack.
        Date date = new Date();
        StartParamModel paramModel = new StartParamModel();
        paramModel.setStartTime(date);
        paramModel.setSensorLot("");
        BLEClientSDK.getModule(TransmitterPairProxy.class).sendGluCGMStartSensor(paramModel);
    }
    //获取传感器启动时间
    public void getSensorStartTimeAction(MethodChannel.Result result) {
        Log.d("getSensorStartTimeAction", "执行成功");
        getSensorStartTimeResult = result;
        Observable<CGMResResultModel> observable = BLEClientSDK.getModule(TransmitterPairProxy.class).getGluCGMSensorStartTime();
        // As with the status query, a null observable means no request was made and is answered as
        // an error.
        if (observable == null) {
            result.error("error", "the SDK made no request", null);
            return;
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Consumer<CGMResResultModel>() {
                    @Override
                    public void accept(CGMResResultModel state) throws Exception {
                        Log.d("getSensorStartTimeAction", "Exception" + state);
                        if (getSensorStartTimeResult != null) {
                            Map<String, Object> resultData = new HashMap<String, Object>();
                            resultData.put("resCode", state.get("resCode"));
                            resultData.put("resMsg", state.get("resMsg"));
                            Map<String, Object> valueData = new HashMap<String, Object>();
                            // Start time fields are forwarded one by one along with timeZone. A
                            // null resData throws on the first getter and is answered as an error.
                            SensorStartTimeModel sensorStartTimeModel = (SensorStartTimeModel)state.get("resData");
                            Log.d("sensorStartTimeModel","res:"+ sensorStartTimeModel);
                            valueData.put("timeZone", sensorStartTimeModel.getTimeZone());
                            valueData.put("day", sensorStartTimeModel.getDay());
                            valueData.put("hours", sensorStartTimeModel.getHours());
                            valueData.put("month", sensorStartTimeModel.getMonth());
                            valueData.put("seconds", sensorStartTimeModel.getSeconds());
                            valueData.put("year", sensorStartTimeModel.getYear());
                            valueData.put("minutes", sensorStartTimeModel.getMinutes());
                            resultData.put("resData", valueData);
                            getSensorStartTimeResult.success(resultData);
                        }
                    }
                }, error -> getSensorStartTimeResult.error("error", error.getMessage(), null));
    }
    //获取Transmitter
    public void getTransmitterInfoAction(MethodChannel.Result result) {
        getTransmitterInfoResult = result;
        // The SDK's reply object is passed to success as it is, without being built into a map
        // like the other replies.
        BLEClientSDK.getModule(TransmitterPairProxy.class).getGluCGMTransmitterInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread()).subscribe(state -> getTransmitterInfoResult.success(state),
                        error -> getTransmitterInfoResult.error("error", error.getMessage(), null));
    }
    //获取电池电量
    public void getGluCGMBatteryLevelAction(MethodChannel.Result result) {
        getGluCGMBatteryLevelResult = result;
        // Nothing comes back here; onResGluCGMBatteryLevelCallBack answers the stored result with
        // the level taken from resData.
        BLEClientSDK.getModule(TransmitterPairProxy.class).getGluCGMBatteryLevel();
    }
    //发送校准命令
    public void sendCalibrationAction(String calibrationValue, MethodChannel.Result result) {
        Log.d("sendCalibrationAction", "执行成功");
        sendCalibrationResult = result;
        CalibrationModel calibrationModel = new CalibrationModel();
        // Unit is fixed at 1 for every calibration sent from this method.
        calibrationModel.setUnit(1);
        // " 5.6 " is trimmed and parses to 5.6; a non-numeric value throws here, before any SDK
        // call is made.
        calibrationModel.setCalibrationValue(Double.parseDouble(calibrationValue.trim()));
        Observable<CGMResResultModel> observable = BLEClientSDK.getModule(TransmitterPairProxy.class).sendGluCGMCalibration(calibrationModel);
        if (observable == null) {
            result.error("error", "the SDK made no request", null);
            return;
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Consumer<CGMResResultModel>() {
                    @Override
                    public void accept(CGMResResultModel state) throws Exception {
                        Log.d("sendCalibrationAction", "Exception" + state);
                        if (sendCalibrationResult != null) {
                            Map<String, Object> resultData = new HashMap<String, Object>();
                            resultData.put("resCode", state.get("resCode"));
                            resultData.put("resMsg", state.get("resMsg"));
                            // Only resCode and resMsg are forwarded; the reply carries no value of
                            // its own.
                            sendCalibrationResult.success(resultData);
                        }
                    }
                }, error -> sendCalibrationResult.error("error", error.getMessage(), null));
    }
    //获取历史数据总数
    public void getHistoryDataCountAction(MethodChannel.Result result) {
        Log.d("getHistoryDataCountAction", "执行成功");
        getHistoryDataCountResult = result;
        Observable<CGMResResultModel> observable = BLEClientSDK.getModule(TransmitterPairProxy.class).getGluCGMHistoryDataCount();
        if (observable == null) {
            result.error("error", "the SDK made no request", null);
            return;
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidScheduler.mainThread())
                .subscribe(new Consumer<CGMResResultModel>() {
                    @Override
                    public void accept(CGMResResultModel state) throws Exception {
                        Log.d("getHistoryDataCountAction", "Exception" + state);
                        if (getHistoryDataCountResult != null) {
                            Map<String, Object> resultData = new HashMap<String, Object>();
                            resultData.put("resCode", state.get("resCode"));
                            resultData.put("resMsg", state.get("resMsg"));
                            // resData is cast to HisCountModel; Dart receives its count as
                            // historyCount.
                            resultData.put("historyCount", ((HisCountModel)state.get("resData")).getHisCount());
                            getHistoryDataCountResult.success(resultData);
                        }
                    }
                }, error -> getHistoryDataCountResult.error("error", error.getMessage(), null));
    }
    //获取历史数据
    public void getHistoryDataAction(Integer startRow, Integer endRow, MethodChannel.Result result) {
        Log.d("getHistoryDataAction", "执行成功");
        getHistoryDataResult = result;
        HistoryDataRequestParamModel paramModel = new HistoryDataRequestParamModel();
        paramModel.setStartRow(startRow);
        paramModel.setEndRow(endRow);
        // One range from startRow to endRow is sent in a fresh list.
        paramModels = new ArrayList<HistoryDataRequestParamModel>();
        paramModels.add(paramModel);
        // The SDK calls back once per record; each record goes to Dart as a separate getHistoryBG
        // event rather than through the Result.
        BLEClientSDK.getModule(TransmitterPairProxy.class).getGluCGMHistoryData(paramModels, new GluCGMHistoryDataCallBackImpl() {
            @Override
            public void onResGluCGMHistoryDataCallBack(CGMResResultModel state) {
                Log.d("历史数据返回getHistoryDataAction", "callback" + state);
                Map<String, Object> cgmValueMap = new HashMap<String, Object>();
                cgmValueMap.put("resCode", state.get("resCode"));
                cgmValueMap.put("resMsg", state.get("resMsg"));
                Map<String, Object> valueData = new HashMap<String, Object>();
                // Same value fields as a live reading, but resMsg is also included and the record
                // is not filtered on resCode.
                ResCGMValueModel cgmValueModel = (ResCGMValueModel)state.get("resData");
                valueData.put("idWithinSession", cgmValueModel.idWithinSession);
                valueData.put("dateStr", cgmValueModel.dateStr);
                valueData.put("time", cgmValueModel.time);
                valueData.put("value", cgmValueModel.value);
                cgmValueMap.put("resData", valueData);
                // invokeMethod must run on the main thread, so the push goes through the
                // activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        methodChannel.invokeMethod("getHistoryBG", cgmValueMap);
                    }
                });
            }
        });
        // The records follow as getHistoryBG pushes; the call is answered once they are asked for.
        result.success(true);
    }
    @Override
    public void onResGluCGMPairResultCallBack(CGMResResultModel state) {
        Log.d("发射器配对回调接口onResGluCGMPairResultCallBack", "res:"+ state);
        // Unboxed from resCode and kept, so the scan result and later calls can refer to the last
        // pair outcome.
        connectCode = (Integer) state.get("resCode");
        final Map<String, Object> stateMap = new HashMap<String, Object>();
        stateMap.put("resCode", state.get("resCode"));
        stateMap.put("resMsg", state.get("resMsg"));
        // Every pair callback is pushed to Dart, whether or not a scan call is waiting.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                methodChannel.invokeMethod("pairResultChange", stateMap);
            }
        });
        // Only the first pair callback after a scan answers it; the field is cleared so that a
        // Result is never answered twice.
        if (scanResult != null) {
            scanResult.success(connectCode);
            scanResult = null;
        }
    }

    @Override
    public void onResGluCGMStartSensorCallBack(CGMResResultModel state) {
        Log.d("传感器启动结果onResGluCGMStartSensorCallBack", "res:"+ state);
        // Answered only while a start request is pending, and cleared afterwards, so a second
        // callback is ignored.
        if (startSensorResult != null) {
            Map<String, Object> resultData = new HashMap<String, Object>();
            resultData.put("resCode", state.get("resCode"));
            resultData.put("resMsg", state.get("resMsg"));
            startSensorResult.success(resultData);
            startSensorResult = null;
        }
    }
    @Override
    public void onResGluCGMSetTimeCallBack(CGMResResultModel state) {
        // Set-time replies are only logged and never forwarded to Dart.
        Log.d("onResGluCGMSetTimeCallBack", "res:"+ state);
    }
    @Override
    public void onResGluCGMBatteryLevelCallBack(CGMResResultModel state) {
        Log.d("获取电量接口返回onResGluCGMBatteryLevelCallBack", "res:"+ state);
        if (getGluCGMBatteryLevelResult != null) {
            Map<String, Object> cgmBatteryLevelMap = new HashMap<String, Object>();
            cgmBatteryLevelMap.put("resCode", state.get("resCode"));
            cgmBatteryLevelMap.put("resMsg", state.get("resMsg"));
            // resData is forwarded as it is under batteryLevel, without any cast or conversion.
            cgmBatteryLevelMap.put("batteryLevel", state.get("resData"));
            Log.d("获取电量接口返回onResGluCGMBatteryLevelCallBack", "cgmBatteryLevelMap:"+ cgmBatteryLevelMap);
            getGluCGMBatteryLevelResult.success(cgmBatteryLevelMap);
            getGluCGMBatteryLevelResult = null;
        }
    }
    @Override
    public void onResGluCGMReadingValueCallBack(final CGMResResultModel state) {
        Log.d("接收到新数据onResGluCGMReadingValueCallBack", "res:"+ state);
        // Only successful readings are pushed; any other resCode is only logged.
        if ((Integer) state.get("resCode") == CGMResResultModel.SUCCESS) {
            // Dart receives a map with resCode and resData holding idWithinSession, dateStr, time
            // and value; unlike history records, it has no resMsg.
            final Map<String, Object> cgmValueMap = new HashMap<String, Object>();
            cgmValueMap.put("resCode", state.get("resCode"));
            Map<String, Object> valueData = new HashMap<String, Object>();
            ResCGMValueModel cgmValueModel = (ResCGMValueModel)state.get("resData");
            valueData.put("idWithinSession", cgmValueModel.idWithinSession);
            valueData.put("dateStr", cgmValueModel.dateStr);
            valueData.put("time", cgmValueModel.time);
            valueData.put("value", cgmValueModel.value);
            cgmValueMap.put("resData", valueData);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    methodChannel.invokeMethod("getCurrentBG", cgmValueMap);
                }
            });
        }
    }
    @Override
    public void onSendGluCGMFactoryLotCallBack(CGMResResultModel state) {
        // Factory lot replies are only logged.
        Log.d("onSendGluCGMFactoryLotCallBack", "res:"+ state);
    }
    @Override
    public void onResGluCGMStatueCallBack(CGMResResultModel state) {
        // Every state callback, including the one started by the status query in startScanAction,
        // is pushed to Dart as cgmStateChange.
        Log.d("设备状态回调onResGluCGMStatueCallBack", "res:"+ state);
        final Map<String, Object> stateMap = new HashMap<String, Object>();
        stateMap.put("resCode", state.get("resCode"));
        Map<String, Object> valueData = new HashMap<String, Object>();
        // resData is cast to CGMCurStatueModel; both its status code and its message are forwarded
        // under resData.
        CGMCurStatueModel stateModel = (CGMCurStatueModel)state.get("resData");
        valueData.put("gluCgmStatueMsg", stateModel.getGluCgmStatueMsg());
        valueData.put("gluCgmStatue", stateModel.getGluCgmStatue());
        stateMap.put("resData", valueData);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                methodChannel.invokeMethod("cgmStateChange", stateMap);
            }
        });
    }
}
