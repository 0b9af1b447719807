/*
 * Drives one CGM transmitter over Bluetooth LE. A pairing runs on the single worker thread: it
 * scans for a device named after the lot, connects a CGMSManager, stores the firmware and device
 * type through PrefsHelper and checks the pin, reporting each state change to the callback as it
 * happens. Later requests either run on the worker and answer through TransmitterPairCallBack, or
 * come back as Observables that do their work only when subscribed. Both paths go through call,
 * which answers NOT_CONNECTED without a connected manager and turns any exception into FAILED.
 */
package com.zalrivex.blesdklibrary.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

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
import com.zalrivex.blesdklibrary.service.bg_service.cgm.CGMSManager;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sdk.ble.core.model.GlucoseReading;
import sdk.ble.core.profile.cgm.common.CGMSManagerCallbacks;
import sdk.ble.core.util.PrefsHelper;

/**
 * The transmitter module: pairs with the transmitter of a lot and a pin, then runs every
 * operation through CGMSManager. Answers come as CGMResResultModel, from the Observables returned
 * or through the TransmitterPairCallBack.
 */
public class TransmitterPairProxy implements CGMSManagerCallbacks {
    private static final String TAG = "TransmitterPairProxy";
    /** How long a pairing scans for the transmitter. */
    static final long SCAN_WINDOW_MS = 5000;
    /**
     * Connection states, passed to the caller inside CGMCurStatueModel whenever setState runs.
     */
    private static final int DISCONNECTED = 0;
    private static final int SCANNING = 1;
    private static final int CONNECTING = 2;
    private static final int CONNECTED = 3;

    private final Context context;
    /**
     * One thread runs pairing, sensor start, battery and history reads, so these never overlap and
     * run in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private CGMSManager manager;
    private TransmitterPairCallBack callback;
    /**
     * volatile because the manager's disconnect callback and Observable subscribers can read or
     * write it outside the worker thread.
     */
    private volatile int state = DISCONNECTED;
    /**
     * The latest scan's future; sendGluCGMStopScan completes it from another thread, hence
     * volatile.
     */
    private volatile CompletableFuture<BluetoothDevice> scan;

    public TransmitterPairProxy(Context context) {
        this.context = context;
    }

    /**
     * Must be set before pairing or any other method that reports through the callback, since the
     * callback is used without a null check.
     */
    public void setResponseCallback(TransmitterPairCallBack callback) {
        this.callback = callback;
    }

    /** Reports the connection state through onResGluCGMStatueCallBack. */
    public void getGluCGMStatues() {
        callback.onResGluCGMStatueCallBack(new CGMResResultModel(CGMResResultModel.SUCCESS, new CGMCurStatueModel(state)));
    }

    /**
     * Every change is reported at once, so a pairing emits SCANNING, then CONNECTING, then
     * CONNECTED or DISCONNECTED.
     */
    private void setState(int state) {
        this.state = state;
        getGluCGMStatues();
    }

    /**
     * Scans for the transmitter that advertises the lot, connects, learns its device type and
     * software, and checks the pin against its defined pin; the outcome comes through
     * onResGluCGMPairResultCallBack.
     */
    public void sendGluCGMDevicePair(DevicePairModel pairModel) {
        // The code pair returns becomes the resultCode of the pair result, which carries no data.
        worker.execute(() -> callback.onResGluCGMPairResultCallBack(new CGMResResultModel(pair(pairModel), null)));
    }

    private int pair(DevicePairModel pairModel) {
        // An earlier connection is closed first, so only one manager is ever connected.
        if (manager != null) {
            disconnect();
        }
        setState(SCANNING);
        BluetoothDevice device = scan(pairModel.getTransmitterLot());
        if (device == null) {
            setState(DISCONNECTED);
            // A stopped scan completes the future with null, so it is done and gives SCAN_STOPPED;
            // a timeout or a missing scanner leaves it pending and gives TRANSMITTER_NOT_FOUND.
            return scan.isDone() ? CGMResResultModel.SCAN_STOPPED : CGMResResultModel.TRANSMITTER_NOT_FOUND;
        }
        setState(CONNECTING);
        manager = new CGMSManager(context);
        manager.setGattCallbacks(this);
        try {
            // Read before connecting: the type stored by the last pairing, or 0 when none is
            // stored or after resetCGMDevice.
            int deviceType = PrefsHelper.getInt(context, "i3_device_yes", 0);
            manager.connect(device).await();
            String software = manager.getTransmitterFirmware().blockingFirst().getResult();
            PrefsHelper.putString(context, "transmitter_software", software);
            // Firmware starting with "2." counts as type 2 and anything else as 1, so "2.1.0"
            // gives 2; since the stored type starts at 0, the first pairing after a reset always
            // reconnects below.
            int reportedType = software.startsWith("2.") ? 2 : 1;
            PrefsHelper.putInt(context, "i3_device_yes", reportedType);
            // The manager set itself up for the device type it knew; it starts again for the new one.
            if (reportedType != deviceType) {
                manager.disconnect().await();
                manager.connect(device).await();
            }
            byte[] pin = manager.getCgmDefinedPin().blockingFirst().getResult();
            // Each of the four bytes becomes two uppercase hex digits, so bytes 1, 2, 3, 4 give
            // "01020304"; the pin is compared ignoring case.
            if (!String.format("%02X%02X%02X%02X", pin[0], pin[1], pin[2], pin[3]).equalsIgnoreCase(pairModel.getTransmitterPin())) {
                disconnect();
                return CGMResResultModel.PIN_MISMATCH;
            }
        } catch (Exception e) {
            Log.w(TAG, "pairing failed", e);
            disconnect();
            return CGMResResultModel.CONNECTION_FAILED;
        }
        setState(CONNECTED);
        return CGMResResultModel.SUCCESS;
    }

    private BluetoothDevice scan(String lot) {
        // Assigned before the scanner check, so sendGluCGMStopScan always completes the current
        // scan's future.
        scan = new CompletableFuture<>();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // With no scanner, for example when Bluetooth is off, this returns at once and leaves the
        // future pending.
        if (scanner == null) {
            return null;
        }
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Only the first result counts; completing a future that is already done changes
                // nothing.
                scan.complete(result.getDevice());
            }
        };
        // Matches only devices whose advertised name equals the lot exactly.
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceName(lot).build()),
                new ScanSettings.Builder().build(), scanCallback);
        try {
            return scan.get(SCAN_WINDOW_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Not found within the scan window.
            return null;
        } finally {
            // Runs for every outcome, whether found, timed out or stopped, so no scan keeps
            // running.
            scanner.stopScan(scanCallback);
        }
    }

    /** Stops a running scan; the pairing then reports SCAN_STOPPED. */
    public void sendGluCGMStopScan() {
        // Does nothing when no scan was ever started, and has no effect on a scan that has already
        // finished.
        if (scan != null) {
            scan.complete(null);
        }
    }

    private void disconnect() {
        // A failed disconnect is only logged: the manager is still dropped and DISCONNECTED
        // reported, so a new pairing can always start.
        try {
            manager.disconnect().await();
        } catch (Exception e) {
            Log.w(TAG, "disconnect failed", e);
        }
        manager = null;
        setState(DISCONNECTED);
    }

    /** Disconnects and forgets the transmitter. */
    public Observable<CGMResResultModel> resetCGMDevice() {
        // Nothing runs until the Observable is subscribed, and then it runs on the subscriber's
        // thread.
        return Observable.fromCallable(() -> {
            if (manager != null) {
                disconnect();
            }
            // Resetting the stored type to 0 makes the next pairing reconnect after it reads the
            // firmware.
            PrefsHelper.putInt(context, "i3_device_yes", 0);
            PrefsHelper.putString(context, "transmitter_software", "");
            return new CGMResResultModel(CGMResResultModel.SUCCESS, null);
        });
    }

    /** resData: a SensorInfoModel. */
    public Observable<CGMResResultModel> getGluCGMSensorStatusInfo() {
        // On failure resData is a SensorInfoModel of false rather than null.
        return answer(() -> new SensorInfoModel(manager.getCgmStatus().blockingFirst().isCgmRunning()), new SensorInfoModel(false));
    }

    /**
     * Writes the session start time and, when a sensor lot is given, the lot as the factory code,
     * then starts the CGM; each step reports through its callback.
     */
    public void sendGluCGMStartSensor(StartParamModel paramModel) {
        worker.execute(() -> {
            Calendar start = Calendar.getInstance();
            start.setTime(paramModel.getStartTime());
            // The offset in quarter hours: UTC+2 gives 7200000 / 900000 = 8.
            int timeZone = start.getTimeZone().getOffset(start.getTimeInMillis()) / (15 * 60 * 1000);
            // Calendar months start at 0, so one is added to send January as 1.
            callback.onResGluCGMSetTimeCallBack(call(() -> new SensorStartTimeModel(manager.writeSessionStartTime(start.get(Calendar.YEAR),
                    start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY),
                    start.get(Calendar.MINUTE), start.get(Calendar.SECOND), timeZone).blockingFirst()), null));
            String sensorLot = paramModel.getSensorLot();
            // Without a sensor lot the factory code step and its callback are skipped; a lot that
            // does not parse as an int makes call report FAILED for this step.
            if (sensorLot != null && !sensorLot.isEmpty()) {
                callback.onSendGluCGMFactoryLotCallBack(call(() -> succeeded(manager.writeFactoryCalibrationCode(Integer.parseInt(sensorLot)).blockingFirst().getResult()), null));
            }
            // The start is attempted even when an earlier step failed, and each step reports its
            // own result.
            callback.onResGluCGMStartSensorCallBack(call(() -> succeeded(manager.getStartCgmConditional().blockingFirst().getResult()), null));
        });
    }

    /** resData: a SensorStartTimeModel. */
    public Observable<CGMResResultModel> getGluCGMSensorStartTime() {
        return answer(() -> new SensorStartTimeModel(manager.getSessionStartTime().blockingFirst()), null);
    }

    /** resData: a map of the transmitter's and the sensor's firmware. */
    public Observable<CGMResResultModel> getGluCGMTransmitterInfo() {
        return answer(() -> {
            Map<String, Object> info = new HashMap<>();
            info.put("transmitterFirmware", manager.getTransmitterFirmware().blockingFirst().getResult());
            info.put("sensorFirmware", manager.getSensorFirmware().blockingFirst().getResult());
            return info;
        }, null);
    }

    /** Reports the battery level in percent through onResGluCGMBatteryLevelCallBack. */
    public void getGluCGMBatteryLevel() {
        worker.execute(() -> callback.onResGluCGMBatteryLevelCallBack(call(() -> manager.getBatteryLevel().blockingFirst(), null)));
    }

    /** Sends the calibration in tenths of its unit. */
    public Observable<CGMResResultModel> sendGluCGMCalibration(CalibrationModel calibrationModel) {
        // Sent in tenths: 5.6 becomes Math.round(56.0) = 56.
        return answer(() -> succeeded(manager.writeCalibration(calibrationModel.getUnit(),
                (int) Math.round(calibrationModel.getCalibrationValue() * 10)).blockingFirst().getResult()), null);
    }

    /** resData: a HisCountModel. */
    public Observable<CGMResResultModel> getGluCGMHistoryDataCount() {
        // On failure the count reported is 0 rather than null.
        return answer(() -> new HisCountModel(manager.getRecordsCount().blockingFirst().getCount()), new HisCountModel(0));
    }

    /** Reads each range of records, handing every record to the callback as a ResCGMValueModel. */
    public void getGluCGMHistoryData(List<HistoryDataRequestParamModel> paramModels, GluCGMHistoryDataCallBackImpl historyCallback) {
        worker.execute(() -> {
            // A range that fails is logged and skipped, and the next range is still read; records
            // reach the callback one by one as blockingIterable yields them.
            for (HistoryDataRequestParamModel range : paramModels) {
                try {
                    for (GlucoseReading reading : manager.readRecords(range.getStartRow(), range.getEndRow()).blockingIterable()) {
                        historyCallback.onResGluCGMHistoryDataCallBack(new CGMResResultModel(CGMResResultModel.SUCCESS, value(reading)));
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "history read failed", e);
                }
            }
        });
    }

    private ResCGMValueModel value(GlucoseReading reading) {
        // A reading's time is the session start plus its time offset, when the start is known.
        long time = manager.sessionStartMillis > 0 ? manager.sessionStartMillis + reading.timeOffset * 60000L : reading.time;
        // Formatted in the default locale and time zone, with a new formatter on each call.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time);
        return new ResCGMValueModel(reading.timeOffset, dateStr, time, reading.glucose);
    }

    private static Object succeeded(int transmitterResult) {
        // A result of 1 means success; any other value throws, which call turns into FAILED.
        if (transmitterResult != 1) {
            throw new IllegalStateException("transmitter result " + transmitterResult);
        }
        return null;
    }

    private interface Work {
        Object run() throws Exception;
    }

    /** Runs the work on a connected transmitter: SUCCESS with its data, or a failure code. */
    private CGMResResultModel call(Work work, Object failureData) {
        // Checked on every request, so work never runs on a missing or dropped connection.
        if (manager == null || !manager.isConnected()) {
            return new CGMResResultModel(CGMResResultModel.NOT_CONNECTED, failureData);
        }
        try {
            return new CGMResResultModel(CGMResResultModel.SUCCESS, work.run());
        } catch (Exception e) {
            Log.w(TAG, "request failed", e);
            return new CGMResResultModel(CGMResResultModel.FAILED, failureData);
        }
    }

    private Observable<CGMResResultModel> answer(Work work, Object failureData) {
        // fromCallable defers the call until subscription, so each subscriber triggers a fresh
        // request.
        return Observable.fromCallable(() -> call(work, failureData));
    }

    @Override
    public void onGlucoseReadingReceived(BluetoothDevice device, GlucoseReading reading) {
        // Live readings get the same time conversion as history records.
        callback.onResGluCGMReadingValueCallBack(new CGMResResultModel(CGMResResultModel.SUCCESS, value(reading)));
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Only the state changes here; the manager stays set, and call relies on isConnected to
        // answer NOT_CONNECTED.
        setState(DISCONNECTED);
    }
}
