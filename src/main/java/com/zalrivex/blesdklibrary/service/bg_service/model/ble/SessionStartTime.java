/*
 * Holds a session start timestamp read from a CGM device as raw calendar fields and turns it into
 * a java.util.Date. The Data constructor and onDataReceived parse the same nine-byte layout: a
 * little-endian 16-bit year at bytes 0–1, then one unsigned byte each for month, day, hours,
 * minutes, seconds, time zone and a DST flag at bytes 2–8. getAsDate uses only the date and time
 * fields. timeZone and isDst are kept for callers and are not applied to the date.
 */
package com.zalrivex.blesdklibrary.service.bg_service.model.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;

/**
 * CGM时间
 */
public class SessionStartTime extends ReadResponse {

    private int year;
    private int month;
    private int day;
    private int hours;
    private int minutes;
    private int seconds;
    private int timeZone;
    private boolean isDst;

    public SessionStartTime() {
    }

    /**
     * Parses the same layout as onDataReceived, so any change to the byte offsets must be made in
     * both places.
     */
    public SessionStartTime(Data data) {
        this.year = data.getIntValue(Data.FORMAT_UINT16, 0);
        this.month = data.getIntValue(Data.FORMAT_UINT8, 2);
        this.day = data.getIntValue(Data.FORMAT_UINT8, 3);
        this.hours = data.getIntValue(Data.FORMAT_UINT8, 4);
        this.minutes = data.getIntValue(Data.FORMAT_UINT8, 5);
        this.seconds = data.getIntValue(Data.FORMAT_UINT8, 6);
        this.timeZone = data.getIntValue(Data.FORMAT_UINT8, 7);
        this.isDst = data.getIntValue(Data.FORMAT_UINT8, 8)==1;
    }

    /**
     *
     * @param mode 1: month depends on version; 2: month is 1-based
     * @param version in mode 1, null, "", "-" or "1.0.9" use the month as is, other versions treat it as 1-based
     */
    public Date getAsDate(int mode, String version) {

        Calendar cal = Calendar.getInstance();

        // Clearing removes the current time and milliseconds set by getInstance, so any field left
        // unset falls back to its Calendar default. For example, a mode other than 1 or 2 never
        // sets the month, which leaves it at January.
        cal.clear();

        cal.set(Calendar.YEAR, year);

        // Calendar.MONTH is zero-based. A stored month of 3 becomes April when it is used as is,
        // and March after one is subtracted.
        if(mode==1){
            if (version==null || version.equals("") || version.equals("-") || version.equals("1.0.9")) {
                cal.set(Calendar.MONTH, month);
            }else{
                cal.set(Calendar.MONTH, month-1);
            }
        }else if(mode==2){
            cal.set(Calendar.MONTH, month-1);
        }
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, seconds);

        // The fields are read in the default time zone of the running JVM. The Calendar from
        // getInstance is lenient, so out-of-range values roll over: month 12 used as is gives
        // January of the next year.
        return cal.getTime();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public boolean isDst() {
        return isDst;
    }

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        super.onDataReceived(device, data);
        this.year = data.getIntValue(Data.FORMAT_UINT16, 0);
        this.month = data.getIntValue(Data.FORMAT_UINT8, 2);
        this.day = data.getIntValue(Data.FORMAT_UINT8, 3);
        this.hours = data.getIntValue(Data.FORMAT_UINT8, 4);
        this.minutes = data.getIntValue(Data.FORMAT_UINT8, 5);
        this.seconds = data.getIntValue(Data.FORMAT_UINT8, 6);
        this.timeZone = data.getIntValue(Data.FORMAT_UINT8, 7);
        this.isDst = data.getIntValue(Data.FORMAT_UINT8, 8)==1;
    }

    @Override
    public String toString() {
        return "SessionStartTime{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hours=" + hours +
                ", minutes=" + minutes +
                ", seconds=" + seconds +
                ", timeZone=" + timeZone +
                ", isDst=" + isDst +
                '}';
    }
}
