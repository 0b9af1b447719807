package com.zalrivex.blesdklibrary.api.callback;

import com.zalrivex.blesdklibrary.models.callbackModel.CGMResResultModel;

/** Receives the history records one at a time, each as a ResCGMValueModel. */
public abstract class GluCGMHistoryDataCallBackImpl {
    public abstract void onResGluCGMHistoryDataCallBack(CGMResResultModel state);
}
