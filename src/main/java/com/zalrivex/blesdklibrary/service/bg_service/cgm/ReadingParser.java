/*
 * Decodes glucose packets received from a BLE CGM. onDataReceived takes a 12-bit value from bytes
 * 2-3 and passes it to the measurement callback with fixed trend, status and CRC arguments.
 * parseReading and parseReadingM2 check the length byte and flag byte against the layout the flags
 * imply, and return a ParseResult whose reading holds the glucose value, raw time-of-day, warning
 * bit and trend, or null when a check fails. Only parseReading verifies the CRC and applies the
 * stored transmitter_software setting; parseReadingM2 accepts only 13-byte packets and returns
 * status 1 or 2 for the special first bytes 255 and 170.
 */
package com.zalrivex.blesdklibrary.service.bg_service.cgm;

import sdk.ble.core.model.ParseResult;
import sdk.ble.core.model.GlucoseReading;
import sdk.ble.core.util.PrefsHelper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import ble.sdk.common.support.data.profile.cgm.CgmStatusFlags;
import ble.sdk.common.support.data.util.Crc16;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

import no.nordicsemi.android.ble.common.callback.cgm.ContinuousGlucoseMeasurementDataCallback;
import no.nordicsemi.android.ble.data.Data;

public class ReadingParser extends ContinuousGlucoseMeasurementDataCallback {
    @Override
    public void onContinuousGlucoseMeasurementReceived(BluetoothDevice device, float glucoseConcentration, Float CGMTrendInformation, Float CGMQualityInformation, CgmStatusFlags status, int crcValue, boolean secured) {

    }

    @Override
    public void onContinuousGlucoseMeasurementReceivedWithCrcError(BluetoothDevice device, Data data) {

    }

    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        // A packet too short to hold the glucose bytes carries no reading.
        if (data.size() < 4) {
            return;
        }
        // The low 4 bits of byte 3 form the high byte and byte 2 the low byte, read big-endian:
        // byte 3 = 0x05, byte 2 = 0xDC gives 0x05DC = 1500, so 150.0; the upper 4 bits of byte 3
        // are dropped.
        byte highByte = data.getByte(3);
        float highNibble = highByte & 0xf;
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{(byte) highNibble, data.getByte(2)});
        float glucose = buffer.getShort() / 10f;
        // Trend and quality are passed as 0, status as null, CRC as 0 and secured as true.
        onContinuousGlucoseMeasurementReceived(device, glucose, 0.0f, 0.0f, null, 0, true);
    }

    public ParseResult parseReading(Data data, Context prefsHelperContext) {
        if (data.size() < 1) {
            return new ParseResult(0, null);
        } else if (data.size() > 0) {
            int len = data.getIntValue(Data.FORMAT_UINT8, 0);
            // Byte 0 is the declared packet length; it must cover the 6 fixed bytes and not exceed
            // the bytes received.
            if (len < 6 || len > data.size()) {
                return new ParseResult(0, null);
            } else {
                int flags = data.getIntValue(Data.FORMAT_UINT8, 1);
                boolean hasTrendNumber = (flags & 0x01) != 0;
                boolean trended = (flags & 0x02) != 0;// 是否有趋势值
                boolean hasCalibrationCode = (flags & 0x20) != 0;
                boolean hasWarningCode = (flags & 0x40) != 0;
                boolean hasFastSequence = (flags & 0x80) != 0;


                // The 6 fixed bytes are length, flags, two glucose bytes and two time bytes; flags
                // 0x42 (trend and warning code) give 6 + 1 + 2 = 9, so len 9 means no CRC and len
                // 11 means a 2-byte CRC follows.
                int expectedLen = 4 + 2 + (hasTrendNumber ? 2 : 0) + (hasCalibrationCode ? 1 : 0) + (hasWarningCode ? 1 : 0) + (hasFastSequence ? 1 : 0) + (trended ? 2 : 0);
                if (len != expectedLen && len != expectedLen + 2) {
                    return new ParseResult(0, null);
                }
                boolean hasCRC = len == expectedLen + 2;
                if (hasCRC) {
                    int crcValue = data.getIntValue(Data.FORMAT_UINT16, expectedLen);
                    int crcCalculated = Crc16.calculate(data.getValue(), 0, expectedLen);
                    // A CRC mismatch discards the whole packet.
                    if (crcValue != crcCalculated) {
                        return new ParseResult(0, null);
                    }
                }

                ByteBuffer buffer = ByteBuffer.wrap(new byte[]{(byte) (data.getByte(3) & 0xf), data.getByte(2)});
                double glucoseInMgDl =buffer.getShort() / 10d;
                String transmitterRaw = PrefsHelper.getString(prefsHelperContext, "transmitter_software", "");
                // When the saved transmitter_software value is non-empty and is neither "-" nor
                // "1.0.9", the value is divided by 10 again: raw 1500 becomes 15.0 instead of
                // 150.0.
                if (transmitterRaw != null && !transmitterRaw.equals("") && !transmitterRaw.equals("-") && !transmitterRaw.equals("1.0.9"))
                    glucoseInMgDl /= 10;

                int rawTimeOfDay = data.getIntValue(Data.FORMAT_UINT16, 4);
                // Optional fields are read in the order calibration, warning, fast sequence, trend
                // number, trend; each read advances offset by that field's size, so the trend
                // lands after whichever fields are present.
                int offset = 6;

                int calibrationCode;

                if (hasCalibrationCode) {
                    calibrationCode = data.getIntValue(Data.FORMAT_UINT8, 6);
                    offset++;
                }

                int warningCode;

                if (hasWarningCode) {
                    warningCode = data.getIntValue(Data.FORMAT_UINT8, offset);
                    offset++;
                }

                int fastPollSequence;

                if (hasFastSequence) {
                    fastPollSequence = data.getIntValue(Data.FORMAT_UINT8, offset);
                    offset++;
                }

                Float cgmTrendNumber;
                if (hasTrendNumber) {
                    cgmTrendNumber = data.getFloatValue(Data.FORMAT_SFLOAT, offset);
                    offset += 2;
                }

                double trend = 0;
                if (trended) {
                    trend = data.getIntValue(Data.FORMAT_UINT16, offset);
                    // The unsigned 16-bit trend is scaled by 1/100: 250 gives 2.5, so it is never
                    // negative.
                    trend = trend / 100;
                }

                // The reading is stamped with the phone's receive time; the packet's own
                // time-of-day goes into timeOffset unchanged.
                long receivedTime = System.currentTimeMillis();
                GlucoseReading reading = new GlucoseReading(receivedTime, glucoseInMgDl);
                reading.timeOffset = rawTimeOfDay;
                // Bit 6 of the flags byte is the same bit as hasWarningCode; sign extension of the
                // byte does not touch it.
                if ((data.getByte(1) >> 6 & 1) == 1) {
                    reading.hasWarning = true;
                } else {
                    reading.hasWarning = false;
                }
                reading.trend = trend;
                return new ParseResult(0, reading);
            }
        } else {
            return new ParseResult(0, null);
        }
    }

    public ParseResult parseReadingM2(Data data, Context prefsHelperContext) {
        if (data.size() < 1) {
            return new ParseResult(0, null);
        } else if (data.size() > 0) {
            int len = data.getIntValue(Data.FORMAT_UINT8, 0);
            // Status 1 and 2 mark these two first-byte values; any length other than 13 yields
            // status 0 with no reading.
            if (len == 255) {
                return new ParseResult(1, null);
            }
            if (len == 170) {
                return new ParseResult(2, null);
            }
            if (len != 13) {
                return new ParseResult(0, null);
            }

            // With len already fixed at 13, this rejects packets shorter than 13 bytes.
            if (len < 6 || len > data.size()) {
                return new ParseResult(0, null);
            } else {
                int flags = data.getIntValue(Data.FORMAT_UINT8, 1);
                boolean hasTrendNumber = (flags & 0x01) != 0;
                boolean trended = (flags & 0x02) != 0;// 是否有趋势值
                boolean hasCalibrationCode = (flags & 0x20) != 0;
                boolean hasWarningCode = (flags & 0x40) != 0;
                boolean hasFastSequence = (flags & 0x80) != 0;


                int expectedLen = 4 + 2 + (hasTrendNumber ? 2 : 0) + (hasCalibrationCode ? 1 : 0) + (hasWarningCode ? 1 : 0) + (hasFastSequence ? 1 : 0) + (trended ? 2 : 0);
                // 13 matches either five flags set (6 + 2 + 1 + 1 + 1 + 2 = 13) or a layout of 11
                // plus two trailing bytes, which are not checked here.
                if (len != expectedLen && len != expectedLen + 2) {
                    return new ParseResult(0, null);
                }

                ByteBuffer buffer = ByteBuffer.wrap(new byte[]{(byte) (data.getByte(3) & 0xf), data.getByte(2)});
                // Unlike parseReading, the scale is always 1/100: raw 1500 gives 15.0, with no
                // dependence on stored settings.
                double glucoseInMgDl = buffer.getShort() / 100d;

                int rawTimeOfDay = data.getIntValue(Data.FORMAT_UINT16, 4);
                int offset = 6;

                int calibrationCode;

                if (hasCalibrationCode) {
                    calibrationCode = data.getIntValue(Data.FORMAT_UINT8, 6);
                    offset++;
                }

                int warningCode;

                if (hasWarningCode) {
                    warningCode = data.getIntValue(Data.FORMAT_UINT8, offset);
                    offset++;
                }

                int fastPollSequence;

                if (hasFastSequence) {
                    fastPollSequence = data.getIntValue(Data.FORMAT_UINT8, offset);
                    offset++;
                }

                Float cgmTrendNumber;
                if (hasTrendNumber) {
                    cgmTrendNumber = data.getFloatValue(Data.FORMAT_SFLOAT, offset);
                    offset += 2;
                }

                double trend = 0;
                if (trended) {
                    int trendint = data.getIntValue(Data.FORMAT_UINT16, offset);

                    trend = (double) trendint / 100;
                    // Rounds half-up to two decimals; trendint 123 gives 1.23.
                    trend = new BigDecimal(trend).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                }

                long receivedTime = System.currentTimeMillis();
                GlucoseReading reading = new GlucoseReading(receivedTime, glucoseInMgDl, trend);
                reading.glucose = glucoseInMgDl;
                reading.timeOffset = rawTimeOfDay;
                if ((data.getByte(1) >> 6 & 1) == 1) {
                    reading.hasWarning = true;
                } else {
                    reading.hasWarning = false;
                }
                reading.trend = trend;
                return new ParseResult(0, reading);
            }
        } else {
            return new ParseResult(0, null);
        }
    }
}
