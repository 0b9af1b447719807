/*
 * Drives a continuous glucose monitor over Bluetooth LE. It finds the CGM and device information
 * characteristics, sets up notifications or indications on connection, and exposes each device
 * command as a deferred RxJava Observable. The integer preference "i3_device_yes" selects the
 * device type: type 1 payloads are decoded by dataDecoder before parsing, type 2 payloads are
 * parsed raw, and the type also decides whether control point replies are awaited as indications
 * or notifications. Live measurements go to mCallbacks, while history records fetched by
 * readRecords go to that Observable's subscriber. The field recordAccessPending tells the two
 * paths apart. Command payloads are built by the build* helpers, and applyCrc fills their trailing
 * two CRC bytes.
 */
package com.zalrivex.blesdklibrary.service.bg_service.cgm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import ble.sdk.common.support.data.util.Crc16;

import com.zalrivex.blesdklibrary.service.bg_service.model.CgmStatus;
import com.zalrivex.blesdklibrary.service.bg_service.model.MeasurementsInterval;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.CgmDefinedPinResponse;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.CommunicationInterval;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.RecordsCountResponse;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.SendKeyResponse;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.SensorFirmwareCommand;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.SessionStartTime;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.StartCgmCommand;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.TransmitterFirmwareCommand;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.WriteCalibrationCommand;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.WriteFactoryCalibrationCodeCommand;
import com.zalrivex.blesdklibrary.service.bg_service.toolbox.BatteryManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.Callable;

import no.nordicsemi.android.ble.WaitForValueChangedRequest;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.common.callback.RecordAccessControlPointDataCallback;
import no.nordicsemi.android.ble.common.callback.cgm.CGMFeatureDataCallback;
import no.nordicsemi.android.ble.common.callback.cgm.CGMSpecificOpsControlPointDataCallback;
import no.nordicsemi.android.ble.common.callback.cgm.CGMStatusDataCallback;
import no.nordicsemi.android.ble.common.data.RecordAccessControlPointData;
import no.nordicsemi.android.ble.common.profile.cgm.CGMTypes.CGMFeatures;
import no.nordicsemi.android.ble.common.profile.cgm.CGMTypes.CGMStatus;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataMerger;
import no.nordicsemi.android.ble.data.DataStream;
import no.nordicsemi.android.ble.data.MutableData;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;

import sdk.ble.core.model.GlucoseReading;
import sdk.ble.core.model.ParseResult;
import sdk.ble.core.profile.cgm.CgmUuids;
import sdk.ble.core.profile.cgm.DataDecoder;
import sdk.ble.core.profile.cgm.common.CGMSManagerCallbacks;
import sdk.ble.core.profile.cgm.common.CgmSpecificOpsParser;
import sdk.ble.core.profile.cgm.common.RacpParser;
import sdk.ble.core.util.PrefsHelper;

/**
 * CGMSManager class performs BluetoothGatt operations for connection, service
 * discovery, enabling indication and reading characteristics. All operations
 * required to connect to device with CGM Service, setting up records access and
 * reading basic features of CGMS device are performed here.
 */
public class CGMSManager extends BatteryManager<CGMSManagerCallbacks> {

    /**
     * Set to true when a readRecords subscription starts. It is cleared only by a completed
     * non-abort RACP operation or by a "no records found" result, so an abort or an RACP error
     * leaves it true. While it is true, the live measurement handler tags readings as history and
     * does not forward them to mCallbacks.
     */
    public boolean recordAccessPending;

    /**
     * Shared by the live notification handler in initialize() and by the merger in readRecords, so
     * both paths parse measurements the same way.
     */
    public ReadingParser readingParser = new ReadingParser();
    /**
     * Connection callbacks handed out by getGattCallback(). The device type is read from the "i3_device_yes"
     * preference, defaulting to 0. It selects how incoming data is decoded and which requests are
     * used for the control points.
     */
    public final BatteryManagerCallbacks callbacks = new BatteryManagerCallbacks() {

        // Enqueues the feature read, the status read and then the enables for the measurement,
        // control point and RACP characteristics, in that order. The setNotificationCallback and
        // setIndicationCallback calls only register handlers. Data reaches those handlers only
        // after the matching enable request has run.
        @Override
        public void initialize() {
            super.initialize();

            // Read once per call to initialize(). Every handler registered below keeps this value
            // until initialize() runs again, so changing the preference has no effect on them until then.
            int deviceType = PrefsHelper.getInt(CGMSManager.this.getContext(), "i3_device_yes", 0);

            // Read features and status characteristics

            CGMSManager.this.readCharacteristic(featureCharacteristic)
                    // Cache the E2E CRC support flag on data read
                    .with(new CGMFeatureDataCallback() {
                        @Override
                        public void onContinuousGlucoseMonitorFeaturesReceived(BluetoothDevice device, CGMFeatures features, int type, int sampleLocation, boolean secured) {
                            // Stores the feature flag from the last successful read. If the read
                            // fails, only a warning is logged and the field keeps its previous
                            // value.
                            e2eCrcSupported = features.e2eCrcSupported;
                            CGMSManager.this.log(10, "E2E CRC feature " + (e2eCrcSupported ? "supported" : "not supported"));
                        }
                    })
                    .fail((device, status) -> CGMSManager.this.log(Log.WARN, "Could not read CGM Feature characteristic"))
                    .enqueue();

            CGMSManager.this.readCharacteristic(statusCharacteristic)
                    .with(new CGMStatusDataCallback() {
                        @Override
                        public void onContinuousGlucoseMonitorStatusChanged(BluetoothDevice device, CGMStatus status, int timeOffset, boolean secured) {
                            // The offset is only applied when the session is not stopped.
                            // Otherwise sessionStartMillis keeps whatever value it already had.
                            if (!status.sessionStopped) {
                                // timeOffset is in minutes, so the start time is backdated by
                                // timeOffset × 60,000 ms. For example, an offset of 90 puts
                                // sessionStartMillis 5,400,000 ms before now.
                                sessionStartMillis = System.currentTimeMillis() - timeOffset * 60000L;
                                CGMSManager.this.log(10, "Session already started");
                            }
                        }
                    })
                    .fail((device, status) -> CGMSManager.this.log(Log.WARN, "Could not read CGM Status characteristic"))
                    .enqueue();

            // Registered for every device type. Which parser runs is fixed by the deviceType
            // captured above, and any type other than 1 or 2 yields a null result that is silently
            // dropped.
            CGMSManager.this.setNotificationCallback(measurementCharacteristic)
                    .with(new DataReceivedCallback() {

                        @Override
                        public void onDataReceived(final BluetoothDevice device, final Data data) {
                            final ParseResult result;
                            if (deviceType == 1) {
                                // Type 1 payloads are decoded with dataDecoder first and then
                                // wrapped again as Data, so the parser sees only the decoded
                                // bytes.
                                Data decoded = new Data(dataDecoder.decode(data.getValue()));
                                result = readingParser.parseReading(decoded, CGMSManager.this.getContext());
                            } else if (deviceType == 2) {
                                result = readingParser.parseReadingM2(data, CGMSManager.this.getContext());
                            } else {
                                result = null;
                            }
                            if (result != null) {
                                if (result.getReading() != null) {
                                    // History readings are skipped here because readRecords emits
                                    // them to its own subscriber. Only live readings reach mCallbacks.
                                    result.getReading().fromHistory = recordAccessPending;
                                    if (!result.getReading().fromHistory) {
                                        CGMSManager.this.mCallbacks.onGlucoseReadingReceived(device, result.getReading());
                                    }
                                } else {
                                    // A parse result without a reading is logged and otherwise
                                    // ignored. No callback is invoked.
                                    Log.w("CGMSManager", "invalid reading received");
                                }
                            }
                        }
                    });

            // Both branches pick the RACP request and its failure handler, and one shared call at
            // the end of initialize() submits them.
            WriteRequest racpRequest;
            FailCallback racpFailCallback;
            if (deviceType == 1) {
                // Type 1 receives control point and RACP replies as indications. The handler below
                // is the only place that sets sessionStartMillis from control point completions
                // for this type.
                CGMSManager.this.setIndicationCallback(controlPointCharacteristic)
                        .with(new CGMSpecificOpsControlPointDataCallback() {
                            @Override
                            public void onDataReceived(final BluetoothDevice device, final Data data) {
                                CGMSManager.this.log(10, "\"" + CgmSpecificOpsParser.parse(data) + "\" received");
                                // Every raw control point payload is pushed to dataSubject before
                                // the base class parses it and dispatches to the completion, error
                                // or CRC-error methods below. Subscribers therefore see replies
                                // even when no specific callback fires.
                                dataSubject.onNext(data.getValue());
                                super.onDataReceived(device, data);
                            }

                            @Override
                            public void onCGMSpecificOpsOperationCompleted(final BluetoothDevice device, final int requestCode, final boolean secured) {
                                // A completed request with code 26 sets the session start to now,
                                // and one with code 27 resets it to 0. Any other request code
                                // leaves it unchanged.
                                if (requestCode == 26) {
                                    sessionStartMillis = System.currentTimeMillis();
                                } else if (requestCode == 27) {
                                    sessionStartMillis = 0;
                                }
                            }

                            @Override
                            public void onCGMSpecificOpsOperationError(final BluetoothDevice device, final int requestCode, final int errorCode, final boolean force) {
                                // An error on either of these two request codes resets the session
                                // start to 0, so sessionStartMillis never keeps a start time from
                                // a failed request.
                                if (requestCode == 26 || requestCode == 27)
                                    sessionStartMillis = 0;
                            }

                            @Override
                            public void onCGMSpecificOpsResponseReceivedWithCrcError(final BluetoothDevice device, final Data data) {
                                CGMSManager.this.log(Log.ERROR, "Request failed: CRC error");
                            }
                        });
                // The RACP handler for type 1. The number-of-records callback is left empty
                // because getRecordsCount obtains the count by awaiting the RACP response itself.
                CGMSManager.this.setIndicationCallback(racpCharacteristic)
                        .with(new RecordAccessControlPointDataCallback() {
                            @Override
                            public void onNumberOfRecordsReceived(final BluetoothDevice device, final int numberOfRecords) {
                            }

                            @Override
                            public void onDataReceived(final BluetoothDevice device, final Data data) {
                                CGMSManager.this.log(10, "\"" + RacpParser.parse(data) + "\" received");
                                super.onDataReceived(device, data);
                            }

                            @Override
                            public void onRecordAccessOperationCompleted(final BluetoothDevice device, final int opCode) {
                                // An abort completion reports onOperationAborted without clearing
                                // recordAccessPending. Only other completed operations clear the
                                // flag before onOperationCompleted is called.
                                if (opCode == RecordAccessControlPointData.OP_ABORT_OPERATION) {
                                    // Abort operation completed
                                    CGMSManager.this.mCallbacks.onOperationAborted(device);
                                } else {
                                    // Other operation finished, pending flag cleared
                                    recordAccessPending = false;
                                    CGMSManager.this.mCallbacks.onOperationCompleted(device);
                                }
                            }

                            @Override
                            public void onRecordAccessOperationCompletedWithNoRecordsFound(final BluetoothDevice device, final int opCode) {
                                recordAccessPending = false;
                                CGMSManager.this.mCallbacks.onOperationCompleted(device);
                            }

                            @Override
                            public void onRecordAccessOperationError(final BluetoothDevice device, final int opCode, final int errorCode) {
                                CGMSManager.this.log(Log.WARN, "Record Access operation failed (error " + errorCode + ")");
                                // Error code 2 is reported as onOperationNotSupported, and any
                                // other code as onOperationFailed. Neither branch clears
                                // recordAccessPending.
                                if (errorCode == 2) {
                                    CGMSManager.this.mCallbacks.onOperationNotSupported(device);
                                } else {
                                    CGMSManager.this.mCallbacks.onOperationFailed(device);
                                }
                            }
                        });

                // For type 1, each enable request has a failure handler that logs a warning with
                // the GATT status, so setup failures show up in the log.
                CGMSManager.this.enableNotifications(measurementCharacteristic)
                        .fail((device, status) -> CGMSManager.this.log(Log.WARN, "Failed to enable Continuous Glucose Measurement notifications (" + status + ")"))
                        .enqueue();

                CGMSManager.this.enableIndications(controlPointCharacteristic)
                        .fail((device, status) -> CGMSManager.this.log(Log.WARN, "Failed to enable CGM Specific Ops Control Point indications notifications (" + status + ")"))
                        .enqueue();

                racpRequest = CGMSManager.this.enableIndications(racpCharacteristic);
                racpFailCallback = (device, status) -> CGMSManager.this.log(Log.WARN, "Failed to enabled Record Access Control Point indications (error " + status + ")");
            } else {
                // Device types other than 1 register for notifications instead of indications and
                // enable notifications with empty failure handlers. Setup failures for these types
                // are therefore silent.
                CGMSManager.this.setNotificationCallback(controlPointCharacteristic).with(new CGMSpecificOpsControlPointDataCallback() {
                    @Override
                    public void onDataReceived(final BluetoothDevice device, final Data data) {
                        CGMSManager.this.log(10, "\"" + CgmSpecificOpsParser.parse(data) + "\" received");
                        dataSubject.onNext(data.getValue());
                        super.onDataReceived(device, data);
                    }

                    @Override
                    public void onCGMSpecificOpsOperationCompleted(final BluetoothDevice device, final int requestCode, final boolean secured) {
                        if (requestCode == 26) {
                            sessionStartMillis = System.currentTimeMillis();
                        } else if (requestCode == 27) {
                            sessionStartMillis = 0;
                        }
                    }

                    @Override
                    public void onCGMSpecificOpsOperationError(final BluetoothDevice device, final int requestCode, final int errorCode, final boolean force) {
                        // Case 26 has no break, so an error on request 26 falls into case 27. Both
                        // codes end with sessionStartMillis reset to 0, as in the type 1 handler.
                        switch (requestCode) {
                            case 26:
                                if (errorCode == 4) {
                                    System.err.println("");
                                }
                                // falls through
                            case 27:
                                sessionStartMillis = 0;
                        }
                    }

                    @Override
                    public void onCGMSpecificOpsResponseReceivedWithCrcError(final BluetoothDevice device, final Data data) {
                        CGMSManager.this.log(Log.ERROR, "Request failed: CRC error");
                    }
                });
                // Same RACP handling as for type 1, registered for notifications instead of
                // indications.
                CGMSManager.this.setNotificationCallback(racpCharacteristic).with(new RecordAccessControlPointDataCallback() {
                    @Override
                    public void onNumberOfRecordsReceived(final BluetoothDevice device, final int numberOfRecords) {
                    }

                    @Override
                    public void onDataReceived(final BluetoothDevice device, final Data data) {
                        CGMSManager.this.log(10, "\"" + RacpParser.parse(data) + "\" received");
                        super.onDataReceived(device, data);
                    }

                    @Override
                    public void onRecordAccessOperationCompleted(final BluetoothDevice device, final int opCode) {
                        if (opCode == RecordAccessControlPointData.OP_ABORT_OPERATION) {
                            // Abort operation completed
                            CGMSManager.this.mCallbacks.onOperationAborted(device);
                        } else {
                            // Other operation finished, pending flag cleared
                            recordAccessPending = false;
                            CGMSManager.this.mCallbacks.onOperationCompleted(device);
                        }
                    }

                    @Override
                    public void onRecordAccessOperationCompletedWithNoRecordsFound(final BluetoothDevice device, final int opCode) {
                        recordAccessPending = false;
                        CGMSManager.this.mCallbacks.onOperationCompleted(device);
                    }

                    @Override
                    public void onRecordAccessOperationError(final BluetoothDevice device, final int opCode, final int errorCode) {
                        CGMSManager.this.log(Log.WARN, "Record Access operation failed (error " + errorCode + ")");
                        if (errorCode == 2) {
                            CGMSManager.this.mCallbacks.onOperationNotSupported(device);
                        } else {
                            CGMSManager.this.mCallbacks.onOperationFailed(device);
                        }
                    }
                });
                // Failures are ignored for this device type
                CGMSManager.this.enableNotifications(measurementCharacteristic)
                        .fail(new FailCallback() {
                            @Override
                            public void onRequestFailed(BluetoothDevice device, int status) {
                            }
                        })
                        .enqueue();

                CGMSManager.this.enableNotifications(controlPointCharacteristic)
                        .fail(new FailCallback() {
                            @Override
                            public void onRequestFailed(BluetoothDevice device, int status) {
                            }
                        }).enqueue();

                racpRequest = CGMSManager.this.enableNotifications(racpCharacteristic);
                racpFailCallback = new FailCallback() {
                    @Override
                    public void onRequestFailed(BluetoothDevice device, int status) {
                    }
                };
            }
            // Enqueued after the measurement and control point enables, so the RACP subscription
            // is always the last setup request in the queue for both device types.
            racpRequest.fail(racpFailCallback).enqueue();
        }

        // Only these five handles are reset. sessionStartCharacteristic and the device information
        // handles keep their last values until isRequiredServiceSupported assigns them again.
        @Override
        public void onDeviceDisconnected() {
            // The base class handles the disconnection before these handles are cleared. After
            // this, any command issued before the next service discovery works on null
            // characteristics.
            super.onDeviceDisconnected();
            statusCharacteristic = null;
            featureCharacteristic = null;
            measurementCharacteristic = null;
            controlPointCharacteristic = null;
            racpCharacteristic = null;
        }

        // Only the measurement, control point and RACP characteristics are required. Status,
        // feature, session start and all device information handles may be null, and the commands
        // that use them depend on them being present.
        @Override
        public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // Get the CGM Service
            final BluetoothGattService cgmService = gatt.getService(CgmUuids.CGM_SERVICE);
            if (cgmService != null) {
                statusCharacteristic = cgmService.getCharacteristic(CgmUuids.CGM_STATUS);
                sessionStartCharacteristic = cgmService.getCharacteristic(CgmUuids.CGM_SESSION_START_TIME);
                featureCharacteristic = cgmService.getCharacteristic(CgmUuids.CGM_FEATURE);
                measurementCharacteristic = cgmService.getCharacteristic(CgmUuids.CGM_MEASUREMENT);
                controlPointCharacteristic = cgmService.getCharacteristic(CgmUuids.CGM_SPECIFIC_OPS_CONTROL_POINT);
                racpCharacteristic = cgmService.getCharacteristic(CgmUuids.RECORD_ACCESS_CONTROL_POINT);
            }
            // Looked up whether or not the CGM service was found. When the service is missing, the
            // six device information handles keep their earlier values.
            final BluetoothGattService deviceInfoService = gatt.getService(CgmUuids.DEVICE_INFO_SERVICE);
            if (deviceInfoService != null) {

                // 查询多个特征值
                firstInfoCharacteristic = deviceInfoService.getCharacteristic(CgmUuids.FIRST_INFO_CHARACTERISTIC);
                secondInfoCharacteristic = deviceInfoService.getCharacteristic(CgmUuids.SECOND_INFO_CHARACTERISTIC);
                thirdInfoCharacteristic = deviceInfoService.getCharacteristic(CgmUuids.THIRD_INFO_CHARACTERISTIC);
                fourthInfoCharacteristic = deviceInfoService.getCharacteristic(CgmUuids.FOURTH_INFO_CHARACTERISTIC);
                sensorFirmwareCharacteristic = deviceInfoService.getCharacteristic(CgmUuids.SENSOR_FIRMWARE);
                transmitterFirmwareCharacteristic = deviceInfoService.getCharacteristic(CgmUuids.TRANSMITTER_FIRMWARE);
            }


            // Returns true only when all three required handles were found. If the CGM service is
            // absent, these fields keep their current values, which after a disconnect are null.
            return measurementCharacteristic != null
                    && controlPointCharacteristic != null
                    && racpCharacteristic != null;
        }
    };


    /**
     * GATT handles assigned in isRequiredServiceSupported. The five handles cleared in
     * onDeviceDisconnected are status, feature, control point, measurement and RACP.
     */
    public BluetoothGattCharacteristic statusCharacteristic, featureCharacteristic;
    public BluetoothGattCharacteristic controlPointCharacteristic;
    public BluetoothGattCharacteristic measurementCharacteristic, racpCharacteristic;
    public BluetoothGattCharacteristic firstInfoCharacteristic;
    public BluetoothGattCharacteristic secondInfoCharacteristic;
    public BluetoothGattCharacteristic thirdInfoCharacteristic;
    public BluetoothGattCharacteristic fourthInfoCharacteristic;
    public BluetoothGattCharacteristic sensorFirmwareCharacteristic;
    public BluetoothGattCharacteristic transmitterFirmwareCharacteristic;


    /**
     * Set from the CGM Feature read in initialize(). The command builders are given their CRC
     * choice by their callers, and every caller shown passes true.
     */
    public boolean e2eCrcSupported;
    /**
     * Created in the constructor and used only for type 1 payloads, both live and history.
     */
    public DataDecoder dataDecoder;
    public BluetoothGattCharacteristic sessionStartCharacteristic;
    /**
     * A PublishSubject emits only to current subscribers, so control point payloads that arrive
     * before someone subscribes are not replayed.
     */
    public PublishSubject<byte[]> dataSubject = PublishSubject.create();

    public CGMSManager(final Context context) {
        super(context);
        dataDecoder = new DataDecoder();

    }

    /**
     * Wall-clock milliseconds of the session start. It is set from the status read, set to now by
     * a completed request 26, and reset to 0 by a completed request 27 or by an error on 26 or 27.
     */
    public long sessionStartMillis;


    /**
     * Nothing runs until subscription, because fromCallable defers the work. The wait for the
     * reply is armed first and the write is its trigger, so a fast reply cannot be missed. The
     * reply is always awaited as an indication, whatever the device type, and the 4-byte command
     * plus CRC makes a 6-byte write.
     */
    public Observable<StartCgmCommand> getStartCgm() {
        return Observable.fromCallable(() -> {
            Data startTx = buildTwoValueCommand(25084, 768, true);
            return waitForIndication(controlPointCharacteristic).trigger(writeCharacteristic(controlPointCharacteristic, startTx)).await(StartCgmCommand.class);
        });
    }

    @Override
    public BatteryManagerCallbacks getGattCallback() {
        // Returns the same callbacks instance on every call, so all connections made by this
        // manager share its handlers.
        return callbacks;
    }

    public Observable<RecordsCountResponse> getRecordsCount() {
        // Runs blocking awaits inside the callable. Any failure of either exchange propagates as
        // the Observable's error.
        return Observable.fromCallable(new Callable<RecordsCountResponse>() {
            @Override
            public RecordsCountResponse call() throws InterruptedException, BluetoothDisabledException, DeviceDisconnectedException, InvalidRequestException, RequestFailedException {
                // Two bytes: the RACP abort op code followed by a zero operand. This exchange is
                // awaited in full before the count request is written, so the count wait below is
                // armed only for the second reply.
                WriteRequest countTx = writeCharacteristic(racpCharacteristic, new byte[]{RecordAccessControlPointData.OP_ABORT_OPERATION, 0});
                WriteRequest countRx;
                WaitForValueChangedRequest countWait;
                // The device type is read on every call. Type 1 waits for indications and every
                // other type for notifications.
                if (PrefsHelper.getInt(getContext(), "i3_device_yes", 0) == 1) {
                    waitForIndication(racpCharacteristic).trigger(countTx).await();
                    countRx = writeCharacteristic(racpCharacteristic, RecordAccessControlPointData.reportNumberOfAllStoredRecords());
                    countWait = waitForIndication(racpCharacteristic);
                } else {
                    waitForNotification(racpCharacteristic).trigger(countTx).await();
                    countRx = writeCharacteristic(racpCharacteristic, RecordAccessControlPointData.reportNumberOfAllStoredRecords());
                    countWait = waitForNotification(racpCharacteristic);
                }
                // Sends reportNumberOfAllStoredRecords and parses the reply into
                // RecordsCountResponse.
                return countWait.trigger(countRx).await(RecordsCountResponse.class);
            }
        });
    }


    public Observable<CgmStatus> getCgmStatus() {
        // A single read of the status characteristic, parsed into CgmStatus. A failed read becomes
        // the Observable's error.
        return Observable.fromCallable(() -> readCharacteristic(statusCharacteristic).await(CgmStatus.class));
    }

    public Observable<CommunicationInterval> getCommunicationInterval() {
        return Observable.fromCallable(() -> {
            // Two-byte op code followed by its CRC, 4 bytes in total. The reply is always awaited
            // as an indication.
            Data communicationIntervalTx = buildOneValueCommand(2, true);
            return waitForIndication(controlPointCharacteristic).trigger(writeCharacteristic(controlPointCharacteristic, communicationIntervalTx)).await(CommunicationInterval.class);
        });
    }

    public Observable<MeasurementsInterval> getMeasurementsInterval() {
        return Observable.fromCallable(() -> {
            // Same layout and exchange as getCommunicationInterval, only with a different op code
            // and response type.
            Data measurementsIntervalTx = buildOneValueCommand(41570, true);
            return waitForIndication(controlPointCharacteristic).trigger(writeCharacteristic(controlPointCharacteristic, measurementsIntervalTx)).await(MeasurementsInterval.class);
        });
    }

    public Observable<SensorFirmwareCommand> getSensorFirmware() {
        // Any error from the read, including a missing characteristic, is replaced by one freshly
        // constructed SensorFirmwareCommand, so subscribers never receive an error from this call.
        return Observable.fromCallable(() -> readCharacteristic(sensorFirmwareCharacteristic).await(SensorFirmwareCommand.class)).onErrorResumeNext(Observable.just(new SensorFirmwareCommand())).onErrorReturnItem(new SensorFirmwareCommand());
    }

    public Observable<SessionStartTime> getSessionStartTime() {
        // Unlike the firmware reads, a failure here is passed on to the subscriber as an error.
        return Observable.fromCallable(() -> readCharacteristic(sessionStartCharacteristic).await(SessionStartTime.class));
    }

    public Observable<TransmitterFirmwareCommand> getTransmitterFirmware() {
        // As with getSensorFirmware, any error is replaced by a default TransmitterFirmwareCommand
        // instead of being propagated.
        return Observable.fromCallable(() -> readCharacteristic(transmitterFirmwareCharacteristic).await(TransmitterFirmwareCommand.class)).onErrorResumeNext(Observable.just(new TransmitterFirmwareCommand())).onErrorReturnItem(new TransmitterFirmwareCommand());
    }

    public Observable<CgmDefinedPinResponse> getCgmDefinedPin() {
        return Observable.fromCallable(() -> {
            // buildOpcodeCommandValue produces the same 2-byte op code plus CRC layout as
            // buildOneValueCommand. The reply is always awaited as an indication.
            Data cgmDefinedPinTx = buildOpcodeCommandValue(42082, true);
            return waitForIndication(controlPointCharacteristic).trigger(writeCharacteristic(controlPointCharacteristic, cgmDefinedPinTx)).await(CgmDefinedPinResponse.class);
        });
    }

    public Observable<StartCgmCommand> getSensorStart() {
        return Observable.fromCallable(() -> {
            // One-value command plus CRC, awaited as an indication regardless of device type, and
            // parsed into the same StartCgmCommand type as getStartCgm.
            Data startTx = buildOneValueCommand(257, true);
            return waitForIndication(controlPointCharacteristic).trigger(writeCharacteristic(controlPointCharacteristic, startTx)).await(StartCgmCommand.class);
        });
    }

    public Observable<StartCgmCommand> getStartCgmConditional() {
        return Observable.fromCallable(() -> {
            // Op code 26 matches the request code that, once completed, makes the control point
            // handlers in initialize() set sessionStartMillis to now.
            Data startTx = buildOneValueCommand(26, true);
            int deviceType = PrefsHelper.getInt(getContext(), "i3_device_yes", 0);
            // Type 1 waits for an indication and every other type for a notification. The
            // preference is read when the command runs, not when the Observable is built.
            return (deviceType == 1 ? waitForIndication(controlPointCharacteristic) : waitForNotification(controlPointCharacteristic))
                    .trigger(writeCharacteristic(controlPointCharacteristic, startTx)).await(StartCgmCommand.class);
        });
    }

    /**
     * Build a calibration command
     */
    public final Data buildCalibrationCommand(
            int opCode, int glucoseValueCommand, int currentTime,
            int type, int priming, int calibrationDataRecordNumber,
            int calibrationStatus, boolean withCrc) {
        // Layout: byte 0 op code, bytes 1-2 glucoseValueCommand, bytes 3-4 currentTime, byte 5
        // type, bytes 6-7 priming, bytes 8-9 calibrationDataRecordNumber, byte 10
        // calibrationStatus. The UINT16 fields are little-endian, and with withCrc the CRC goes in
        // bytes 11-12.
        int size = 11;
        if (withCrc) {
            size += 2;
        }
        MutableData data = new MutableData(new byte[size]);
        data.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        data.setValue(glucoseValueCommand, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        data.setValue(currentTime, BluetoothGattCharacteristic.FORMAT_UINT16, 3);
        data.setValue(type, BluetoothGattCharacteristic.FORMAT_UINT8, 5);
        data.setValue(priming, BluetoothGattCharacteristic.FORMAT_UINT16, 6);
        data.setValue(calibrationDataRecordNumber, BluetoothGattCharacteristic.FORMAT_UINT16, 8);
        data.setValue(calibrationStatus, BluetoothGattCharacteristic.FORMAT_UINT8, 10);
        return applyCrc(data, withCrc);
    }

    /**
     * Bytes 0-1 hold opCode and bytes 2-3 the value, both little-endian UINT16, followed by an
     * optional 2-byte CRC. For example, opCode 0x1234 is written as 0x34 then 0x12.
     */
    public final Data buildTwoValueCommand(int opCode, int communicationInterval, boolean withCrc) {
        int size = 4;
        if (withCrc)
            size += 2;
        MutableData data = new MutableData(new byte[size]);
        data.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        data.setValue(communicationInterval, BluetoothGattCharacteristic.FORMAT_UINT16, 2);
        return applyCrc(data, withCrc);
    }

    /**
     * Bytes 0-1 hold the op code as a little-endian UINT16. With withCrc the buffer grows to 4
     * bytes, and applyCrc fills bytes 2-3 with the CRC of bytes 0-1.
     */
    public final Data buildOneValueCommand(int opCode, boolean withCrc) {
        int size = 2;
        if (withCrc)
            size += 2;
        MutableData data = new MutableData(new byte[size]);
        data.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        return applyCrc(data, withCrc);
    }

    /**
     * The caller must already have reserved the last two bytes. The CRC of bytes 0 to position-1
     * is stored there as a little-endian UINT16. For example, in a 4-byte buffer
     * bytes 0-1 are covered and bytes 2-3 receive the result. With withCrc false the data is
     * returned unchanged.
     */
    public final Data applyCrc(MutableData data, boolean withCrc) {
        if (withCrc) {
            int position = data.size() - 2;
            int crc = Crc16.calculate(data.getValue(), 0, position);
            data.setValue(crc, BluetoothGattCharacteristic.FORMAT_UINT16, position);
        }
        return data;
    }

    /**
     * The new array starts zeroed, so the two extra bytes are free for applyCrc. A 3-byte command
     * gives a 5-byte buffer with the CRC of bytes 0-2 in bytes 3-4. A null command fails with a
     * NullPointerException on command.length.
     */
    public final Data buildRawCommand(byte[] command, boolean withCrc) {
        int size = command.length;
        if (withCrc) {
            size += 2;
        }
        byte[] mutableData = new byte[size];
        System.arraycopy(command, 0, mutableData, 0, command.length);
        return applyCrc(new MutableData(mutableData), withCrc);
    }

    public Observable<GlucoseReading> readRecords(int index, int size) {
        // The device type is read when readRecords is called, not when the Observable is
        // subscribed, so a later preference change does not affect an Observable that has already
        // been built.
        final int deviceType = PrefsHelper.getInt(getContext(), "i3_device_yes", 0);
        return Observable.<GlucoseReading>create(emitter -> {
                    // Set at subscription, before the request is written, so the live handler in
                    // initialize() already treats the returned records as history and does not
                    // pass them to mCallbacks.
                    recordAccessPending = true;
                    // index and size become the two bounds of the RACP range request. The merger
                    // below ends the transfer when a record numbered size arrives.
                    WriteRequest reportRecords = writeCharacteristic(racpCharacteristic, RecordAccessControlPointData.reportStoredRecordsFromRange(index, size));
                    // The request goes to RACP, but the records themselves arrive as measurement
                    // notifications. Each packet goes through the merger, and once it returns true
                    // the merged result reaches the DataReceivedCallback, which completes the
                    // emitter.
                    waitForNotification(measurementCharacteristic).trigger(reportRecords)
                            .with(new DataReceivedCallback() {
                                @Override
                                public void onDataReceived(BluetoothDevice device, Data data) {
                                    emitter.onComplete();
                                }
                            })
                            .merge(new DataMerger() {
                                @Override
                                public boolean merge(DataStream info, final byte[] data, final int dataLength) {
                                    final ParseResult result;

                                    if (deviceType == 1) {
                                        Data decoded = new Data(dataDecoder.decode(data));
                                        result = readingParser.parseReading(decoded, getContext());
                                    } else if (deviceType == 2) {
                                        Data reading = new Data(data);
                                        result = readingParser.parseReadingM2(reading, getContext());
                                    } else {
                                        result = null;
                                    }

                                    if (result != null) {
                                        // Only status 0 is handled as a valid record. A non-zero
                                        // status, like a null result, returns true and ends the
                                        // wait early, which completes the Observable with the
                                        // records emitted so far.
                                        if (result.getStatus() == 0) {
                                            if (result.getReading() != null) {
                                                // Records read back are history, numbered by their
                                                // time offset.
                                                result.getReading().fromHistory = recordAccessPending;
                                                // The record's time offset becomes its sequence
                                                // number, so the comparison below works in
                                                // time-offset units. For readRecords(1, 3), records
                                                // with offsets 1 and 2 return false, and offset 3
                                                // returns true and finishes the transfer.
                                                result.getReading().sequenceNumber = result.getReading().timeOffset;
                                                if (result.getReading().fromHistory) {
                                                    emitter.onNext(result.getReading());
                                                }
                                                return result.getReading().sequenceNumber == size;
                                            } else
                                                return false;
                                        }
                                        return true;
                                    }
                                    return true;
                                }
                            }).timeout(500 * (size - index) + 5000).await();
                }
        ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable d) {
            }
        });
    }

    /**
     * Swaps two-character groups from both ends toward the middle, reversing the byte order of a
     * hex string. "1234" becomes "3412", and "12345678" becomes "78563412".
     */
    public static String reverseHexPairs(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len / 2; i += 2) {
            char tempHi = chars[i];
            char tempLo = chars[i + 1];
            int j = len - i - 2;
            chars[i] = chars[j];
            chars[i + 1] = chars[j + 1];
            chars[j] = tempHi;
            chars[j + 1] = tempLo;
        }
        return new String(chars);
    }

    /**
     * Formats the value as four uppercase hex digits, reverses the byte pairs and parses them back
     * into bytes. For example, 4660 (0x1234) gives "1234", then "3412", then {0x34, 0x12}.
     */
    public static byte[] toLittleEndianBytes(int value) {
        byte[] bytes = new byte[2];
        String bigEndianHex = String.format("%04X", value);
        String leHex = reverseHexPairs(bigEndianHex);
        for (int i = 0; i < bytes.length; i++) {
            int idx = i * 2;
            bytes[i] = (byte) Integer.parseInt(leHex.substring(idx, idx + 2), 16);
        }
        return bytes;
    }


    /**
     * 精确校准
     */
    public Observable<WriteCalibrationCommand> writeCalibration(int type, int calibrationValue) {
        // Builds a 13-byte calibration command with op code 4. The type argument goes into the
        // glucoseValueCommand field at bytes 1-2, calibrationValue into the
        // calibrationDataRecordNumber field at bytes 8-9, and every other field is zero.
        return Observable.fromCallable(() -> {
            Data startTx = buildCalibrationCommand(4, type, 0, 0, 0, calibrationValue, 0, true);
            int deviceType = PrefsHelper.getInt(getContext(), "i3_device_yes", 0);
            // As in the other type-dependent commands, type 1 waits for an indication and every
            // other type for a notification. The preference is read when the command runs.
            return (deviceType == 1 ? waitForIndication(controlPointCharacteristic) : waitForNotification(controlPointCharacteristic))
                    .trigger(writeCharacteristic(controlPointCharacteristic, startTx)).await(WriteCalibrationCommand.class);
        });
    }

    public Observable<SendKeyResponse> sendKey(byte[] status) {
        // The caller's bytes are sent as given, with only a 2-byte CRC appended. The reply wait
        // follows the device type, like writeCalibration.
        return Observable.fromCallable(() -> {
            Data startTx = buildRawCommand(status, true);
            int deviceType = PrefsHelper.getInt(getContext(), "i3_device_yes", 0);
            return (deviceType == 1 ? waitForIndication(controlPointCharacteristic) : waitForNotification(controlPointCharacteristic))
                    .trigger(writeCharacteristic(controlPointCharacteristic, startTx)).await(SendKeyResponse.class);
        });
    }

    public Observable<SessionStartTime> writeSessionStartTime(int year, int month, int day, int hourOfDay, int minute, int second, int timezone) {
        return Observable.fromCallable(() -> {
            // The write is awaited before the read starts, so the returned SessionStartTime is
            // read after the device has acknowledged the command. The command goes to the control
            // point, while the result is read from the session start characteristic.
            writeCharacteristic(controlPointCharacteristic, buildSessionStartCommand(year, month, day, hourOfDay, minute, second, timezone, true)).await();
            return readCharacteristic(sessionStartCharacteristic).await(SessionStartTime.class);
        });
    }

    public final Data buildSessionStartCommand(int year, int month, int day, int hourOfDay, int minute, int second, int timezone, boolean withCrc) {
        // Layout: bytes 0-1 a fixed op code, bytes 2-3 year (little-endian), then month, day,
        // hour, minute, second and timezone in bytes 4-9, and byte 10 fixed at zero. With withCrc
        // the CRC goes in bytes 11-12, for 13 bytes in total.
        int size = 11;
        if (withCrc) {
            size += 2;
        }
        MutableData data = new MutableData(new byte[size]);
        data.setValue(64097, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        data.setValue(year, BluetoothGattCharacteristic.FORMAT_UINT16, 2);
        data.setValue(month, BluetoothGattCharacteristic.FORMAT_UINT8, 4);
        data.setValue(day, BluetoothGattCharacteristic.FORMAT_UINT8, 5);
        data.setValue(hourOfDay, BluetoothGattCharacteristic.FORMAT_UINT8, 6);
        data.setValue(minute, BluetoothGattCharacteristic.FORMAT_UINT8, 7);
        data.setValue(second, BluetoothGattCharacteristic.FORMAT_UINT8, 8);
        data.setValue(timezone, BluetoothGattCharacteristic.FORMAT_UINT8, 9);
        data.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 10);
        return applyCrc(data, withCrc);
    }

    /**
     * Bytes 0-1 hold opCode. The value is split by toLittleEndianBytes and written from byte 2
     * onward, and with withCrc applyCrc fills bytes 4-5 from bytes 0-3.
     */
    public final Data buildHexValueCommand(int opCode, int value, boolean withCrc) {
        int size = 4;
        if (withCrc) {
            size += 2;
        }
        MutableData data = new MutableData(new byte[size]);
        data.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        byte[] valueBytes = toLittleEndianBytes(value);
        data.setValue(valueBytes[0], BluetoothGattCharacteristic.FORMAT_UINT16, 2);
        data.setValue(valueBytes[1], BluetoothGattCharacteristic.FORMAT_UINT16, 3);
        return applyCrc(data, withCrc);
    }

    public final Data buildOpcodeCommandValue(int opCodeValue, boolean withCrc) {
        int size = 2;
        if (withCrc) {
            size += 2;
        }
        MutableData data = new MutableData(new byte[size]);
        data.setValue(opCodeValue, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        return applyCrc(data, withCrc);
    }

    public Observable<WriteFactoryCalibrationCodeCommand> writeFactoryCalibrationCode(int value) {
        // Builds a 6-byte command: op code 29 in bytes 0-1, the value from byte 2, and the CRC in
        // bytes 4-5.
        return Observable.fromCallable(() -> {
            Data startTx = buildHexValueCommand(29, value, true);
            // Unlike the other control point commands, this one always waits for a notification,
            // whatever the device type.
            return waitForNotification(controlPointCharacteristic).trigger(writeCharacteristic(controlPointCharacteristic, startTx)).await(WriteFactoryCalibrationCodeCommand.class);
        });
    }


}
