/*
 * Builds the map the callbacks receive: the constructor stores the code, the message looked up for
 * it in MESSAGES, and the data, under three fixed keys.
 */
package com.zalrivex.blesdklibrary.models.callbackModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's answer, read with get("resCode"), get("resMsg") and get("resData"). The codes and
 * their messages are kept here.
 */
public class CGMResResultModel extends HashMap<String, Object> {
    public static final int SUCCESS = 1000;
    public static final int FAILED = 1001;
    public static final int PIN_MISMATCH = 1002;
    public static final int TRANSMITTER_NOT_FOUND = 1003;
    public static final int CONNECTION_FAILED = 1004;
    public static final int SCAN_STOPPED = 1005;
    public static final int NOT_CONNECTED = 1006;
    /**
     * Map.of gives an unmodifiable map, so a new code needs both its constant and an entry here,
     * or its message comes out null.
     */
    private static final Map<Integer, String> MESSAGES = Map.of(
            SUCCESS, "success",
            FAILED, "the transmitter refused or did not answer",
            PIN_MISMATCH, "the pin does not match the transmitter",
            TRANSMITTER_NOT_FOUND, "no transmitter of that lot was found",
            CONNECTION_FAILED, "the connection to the transmitter failed",
            SCAN_STOPPED, "the scan was stopped",
            NOT_CONNECTED, "no transmitter is connected");

    public CGMResResultModel(int resCode, Object resData) {
        put("resCode", resCode);
        // An unlisted code, e.g. 999, gets a null resMsg, which HashMap accepts as a value.
        put("resMsg", MESSAGES.get(resCode));
        put("resData", resData);
    }
}
