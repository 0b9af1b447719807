package com.zalrivex.blesdklibrary.api.callback;

import com.zalrivex.blesdklibrary.models.callbackModel.CGMResResultModel;

/** What the SDK reports on its own: pairing, sensor start, battery, readings and its state. */
public interface TransmitterPairCallBack {
    void onResGluCGMPairResultCallBack(CGMResResultModel state);

    void onResGluCGMStartSensorCallBack(CGMResResultModel state);

    void onResGluCGMSetTimeCallBack(CGMResResultModel state);

    void onResGluCGMBatteryLevelCallBack(CGMResResultModel state);

    void onResGluCGMReadingValueCallBack(CGMResResultModel state);

    void onSendGluCGMFactoryLotCallBack(CGMResResultModel state);

    void onResGluCGMStatueCallBack(CGMResResultModel state);
}
