/*
 * Wraps the ist.com.sdk protocol and algorithm classes so a caller can exchange device frames as
 * lists of unsigned integers. Each request method asks ProtocolTools for a frame, keyed by the
 * device type derived from serialNo, and widens its bytes to 0–255 values. Each response or parse
 * method narrows a received list back to bytes and returns the SDK's verdict or a map of glucose
 * fields. The calc methods combine raw currents and temperature with K and R decoded from qrcode
 * and pass them to AlgorithmTools for a glucose value. init must run first, because every protocol
 * call reads serialNo.
 */
package com.dortevex.poc;

import android.util.Log;

import ist.com.sdk.AlgorithmTools;
import ist.com.sdk.CurrentGlucose;
import ist.com.sdk.EDevice;
import ist.com.sdk.HistoryData;
import ist.com.sdk.KRDecodeData;
import ist.com.sdk.LatestData;
import ist.com.sdk.ProtocolTools;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PocDevice {

    /**
     * Set only by init; deviceType, the handshake, LatestData and HistoryData all read it, so
     * before init they all see null.
     */
    String serialNo;
    /**
     * Code string that decodeCT turns into K and R for every calculation; PocPlugin's init
     * overwrites it with the caller's "code" argument.
     */
    String qrcode = "23C3075610020280120G5";
    private ProtocolTools mProtocolTools = new ProtocolTools();

    /**
     * Re-derives the enum from serialNo on every call instead of storing it, so a later init takes
     * effect at once.
     */
    public EDevice deviceType() {
        return EDevice.getEnumDevice(serialNo);
    }

    public void init(String serial_no) {
        serialNo = serial_no;
    }

    public List<Integer> handShakeRequest() {
        Log.d("POC", "计算HanShake -> " + serialNo);
        return bytesToList(mProtocolTools.handshake_request(serialNo));
    }

    public List<Integer> selfTestRequest() {
        return bytesToList(mProtocolTools.check_request(deviceType()));
    }

    /**
     * Only a status of zero from check_response counts as a pass; any other value yields false.
     */
    public boolean checkResponse(List<Integer> data) {
        return mProtocolTools.check_response(toByte(data), deviceType()) == 0;
    }

    public List<Integer> setDateRequest() {
        return bytesToList(mProtocolTools.setDate_request(deviceType()));
    }

    public boolean setDateResponse(List<Integer> data) {
        return mProtocolTools.setDate_response(toByte(data), deviceType());
    }

    /**
     * Returns isBound, name and, under the key "type", the SDK's category for the scanned bytes.
     */
    public Map verify(List<Integer> byteList) {
        ProtocolTools.Verify verify = mProtocolTools.verify(toByte(byteList));
        Log.d("POC", "POC 设备Verify 结果为 " + verify.toString());
        Map map = new HashMap();
        map.put("isBound", verify.isBound());
        map.put("name", verify.getName());
        map.put("type", verify.getCategory());
        return map;
    }

    /**
     * Keeps only the low 8 bits of each value, so 255 becomes -1 and 256 becomes 0. A null or
     * empty list returns null rather than an empty array, and that null is what the SDK then
     * receives.
     */
    public byte[] toByte(List<Integer> data) {
        if (data == null || data.isEmpty()) return null;
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            // Unboxing here throws NullPointerException if the list holds a null element.
            int d = data.get(i);
            bytes[i] = (byte) d;
        }
        return bytes;
    }

    /**
     * Masks with 0xFF so signed bytes come out as 0–255, for example -1 becomes 255. This undoes
     * toByte for values in that range. A null array throws NullPointerException.
     */
    public List<Integer> bytesToList(byte[] bytes) {
        List<Integer> byteList = new ArrayList<>();
        for (int i = 0; i < bytes.length; i++) {
            byteList.add(bytes[i] & 0xFF);
        }
        return byteList;
    }

    /**
     * Parses one reading frame and copies its fields into the map through bgToMap. It then runs
     * the real-time algorithm on the frame's id, iw, ib and T, using K and R from qrcode and the
     * current system time, and adds the result as "value".
     */
    public Map calcBg(List<Integer> data) {
        ProtocolTools.Glucose glucose = mProtocolTools.getGlucose(toByte(data), deviceType());
        Map map = bgToMap(glucose);
        //获得算法版本
        AlgorithmTools.getInstance().getVersion();
        //解析二维码
        KRDecodeData decodeData = AlgorithmTools.getInstance().decodeCT(qrcode.toCharArray());
        // The same millisecond goes to both the constructor and setTimeMillis, so the two time
        // fields agree.
        long time = System.currentTimeMillis();
        LatestData latestData = new LatestData(glucose.getId(), glucose.getIw(), glucose.getIb(), glucose.getT(), decodeData.getK(), decodeData.getR(), time, serialNo);
        latestData.setTimeMillis(time);
        Log.d("POC", "Latest Data value is -> " + latestData.toString());
        CurrentGlucose currentGlucose = AlgorithmTools.getInstance().algorithmLatestGlucose(latestData);
        Log.d("POC", "解析数据获得 -> " + currentGlucose.toString());
        map.put("value", currentGlucose.getGlu_AI());
        return map;
    }

    /**
     * Uses the same parsing as calcBg but skips the algorithm, so the map has no "value" key.
     */
    public Map parseBgResponse(List<Integer> integers) {
        return bgToMap(mProtocolTools.getGlucose(toByte(integers), deviceType()));
    }

    public List<Integer> loadBgRequest(int bg, int number) {
        return bytesToList(mProtocolTools.pullGlucose_series_request(bg, number, deviceType()));
    }

    /**
     * Each record parsed from the frame becomes one bgToMap map, in the order the SDK returns
     * them.
     */
    public List<Map> historyBgList(List<Integer> integers) {
        List<ProtocolTools.Glucose> glucoseList = mProtocolTools.getGlucose_series(toByte(integers), deviceType());
        List<Map> historyBg = new ArrayList<>();
        glucoseList.forEach(x -> {
            historyBg.add(bgToMap(x));
        });
        return historyBg;
    }

    public List<Integer> initRequest() {
        return bytesToList(mProtocolTools.init_request(deviceType()));
    }

    public boolean initResponse(List<Integer> data) {
        return mProtocolTools.init_response(toByte(data), deviceType());
    }

    public List<Integer> lowPowerRequest() {
        return bytesToList(mProtocolTools.lowPower_request(deviceType()));
    }

    public boolean lowPowerResponse(List<Integer> d) {
        return mProtocolTools.lowPower_response(toByte(d), deviceType());
    }

    public List<Integer> resetRequest() {
        return bytesToList(mProtocolTools.reset_request(deviceType()));
    }

    public boolean resetResponse(List<Integer> d) {
        return mProtocolTools.reset_response(toByte(d), deviceType());
    }

    /**
     * Copies ten fields into a new map. The key "T" is uppercase while the others are lowercase,
     * so readers must match that case.
     */
    public Map bgToMap(ProtocolTools.Glucose glucose) {
        Map g = new HashMap();
        g.put("id", glucose.getId());
        g.put("year", glucose.getYear());
        g.put("month", glucose.getMonth());
        g.put("day", glucose.getDay());
        g.put("hour", glucose.getHour());
        g.put("minute", glucose.getMinute());
        g.put("iw", glucose.getIw());
        g.put("ib", glucose.getIb());
        g.put("T", glucose.getT());
        g.put("electric", glucose.getElectric());
        return g;
    }

    /**
     * Runs the same algorithm as calcBg on values supplied by the caller. The result echoes time
     * and id next to "value". A null ib, iw or t throws NullPointerException at floatValue.
     */
    public Map calcCurrent(Double ib, Double iw, Double t, Integer id, String time) {
        //解析二维码
        KRDecodeData decodeData = AlgorithmTools.getInstance().decodeCT(qrcode.toCharArray());
        Map m = new HashMap();
        // The text must match this pattern exactly, or parse throws DateTimeParseException.
        LocalDateTime localDateTime = LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Takes the offset that the system zone has at this local time. For example, with +08:00 a
        // local 08:00:00 maps to 00:00:00 UTC of the same day.
        ZoneOffset zoneOffset = ZoneOffset.systemDefault().getRules().getOffset(localDateTime);
        // toEpochSecond gives seconds, so multiplying by 1000 gives the milliseconds that
        // LatestData expects.
        long timestamp = localDateTime.toEpochSecond(zoneOffset) * 1000;
        LatestData latestData = new LatestData(id, iw.floatValue(), ib.floatValue(), t.floatValue(), decodeData.getK(), decodeData.getR(), timestamp, serialNo);
        latestData.setTimeMillis(timestamp);
        CurrentGlucose currentGlucose = AlgorithmTools.getInstance().algorithmLatestGlucose(latestData);
        Log.d("POC", "解析最新数据获得 -> " + currentGlucose.toString());
        Log.d("POC", "解析最新数据获得血糖值 -> " + currentGlucose.getGlu_AI());
        m.put("value", currentGlucose.getGlu_AI());
        m.put("time", time);
        m.put("id", id);
        return m;
    }

    /**
     * Batch form of calcCurrent: whole series of ib, iw and t go into one HistoryData, and only
     * "value" comes back.
     */
    public Map calcHistory(List<Double> ib, List<Double> iw, List<Double> t, Integer id, String time) {
        Map m = new HashMap();
        //解析二维码
        KRDecodeData decodeData = AlgorithmTools.getInstance().decodeCT(qrcode.toCharArray());

        HistoryData data = new HistoryData();
        data.setGlucoseId(id);
        data.setIbs(toArray(ib));
        data.setIws(toArray(iw));
        data.setTs(toArray(t));
        data.setR(decodeData.getR());
        data.setK0(decodeData.getK());
        data.setTransmitterName(serialNo);
        LocalDateTime localDateTime = LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        ZoneOffset zoneOffset = ZoneOffset.systemDefault().getRules().getOffset(localDateTime);
        long timestamp = localDateTime.toEpochSecond(zoneOffset);
        Log.d("POC", "时间 -> " + time + " " + localDateTime.toString() + timestamp);
        data.setStartTimeMillis(timestamp * 1000);
        Log.d("POC", "历史数据参数是 -> " + data.toString());

        CurrentGlucose currentGlucose = AlgorithmTools.getInstance().algorithmGlucose(data);
        Log.d("POC", "解析历史数据获得 -> " + currentGlucose.toString());
        Log.d("POC", "解析历史数据获得血糖值 -> " + currentGlucose.getGlu_AI());
        m.put("value", currentGlucose.getGlu_AI());
        return m;
    }

    /**
     * An empty list gives an empty array, and a null element throws NullPointerException at
     * floatValue.
     */
    public float[] toArray(List<Double> list) {
        float[] a = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            a[i] = list.get(i).floatValue();
        }
        return a;
    }
}
