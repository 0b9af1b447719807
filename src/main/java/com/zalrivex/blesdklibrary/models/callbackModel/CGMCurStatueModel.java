/*
 * Holds one connection-state code and turns it into its message by using the code as an index into
 * MESSAGES.
 */
package com.zalrivex.blesdklibrary.models.callbackModel;

/** The SDK's connection state: 0 disconnected, 1 scanning, 2 connecting, 3 connected. */
public class CGMCurStatueModel {
    private static final String[] MESSAGES = {"disconnected", "scanning", "connecting", "connected"};
    private final int gluCgmStatue;

    public CGMCurStatueModel(int gluCgmStatue) {
        this.gluCgmStatue = gluCgmStatue;
    }

    public int getGluCgmStatue() {
        return gluCgmStatue;
    }

    public String getGluCgmStatueMsg() {
        // Any code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return MESSAGES[gluCgmStatue];
    }
}
