/*
 * Exercises the poc plugin's frame building and parsing over a test BinaryMessenger; init picks
 * the device family from the serial name and sets the sensor code. Requests come back as lists of
 * ints. Responses go in as lists of values from 0 to 255, mostly built by frame, which appends the
 * low byte of the sum as a checksum. A CT2_5 serial gets multi-byte requests that end in such a
 * checksum, a CT3 serial gets one-byte ones. Parsed readings and the calc calls use the K and R in
 * CODE, and two tests call ProtocolTools and HexadecimalTools directly.
 */
package com.dortevex.poc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import ist.com.sdk.EDevice;
import ist.com.sdk.HexadecimalTools;
import ist.com.sdk.ProtocolTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PocPluginTest {
    private static final String CT2_5_NAME = "CT2_5A0001";
    // K is characters 3 to 6 over 1000 (1.5), R characters 7 to 10 over 1000 (2.0).
    private static final String CODE = "23C1500200002";
    private final BinaryMessenger messenger = new BinaryMessenger();

    private BinaryMessenger.Reply init(String name) {
        // Each init attaches a fresh PocPlugin to the shared messenger, so a second init in the
        // same test starts from a new instance.
        new PocPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("serial_no", name);
        arguments.put("code", CODE);
        return messenger.send("poc", "init", arguments);
    }

    private Object call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        BinaryMessenger.Reply reply = messenger.send("poc", method, arguments);
        // On error the whole Reply is returned instead of its value, so a caller can cast the
        // result and read errorCode.
        return reply.errorCode != null ? reply : reply.value;
    }

    /** The bytes as the engine hands them over, 0 to 255, with the frame's checksum appended. */
    private static ArrayList<Integer> frame(int... bytes) {
        ArrayList<Integer> list = new ArrayList<>();
        int sum = 0;
        for (int b : bytes) {
            list.add(b);
            sum += b;
        }
        // Only the low byte of the sum is kept, so frame(3, 0) gives [3, 0, 3].
        list.add(sum & 0xFF);
        return list;
    }

    @Test
    public void initAndHandShakeRequestSendTheSerialWithItsChecksum() {
        assertEquals(true, init(CT2_5_NAME).value);
        // The handshake is 'H', the ten serial characters, then the low byte of the sum of all
        // eleven.
        List<Integer> expected = new ArrayList<>(List.of((int) 'H'));
        CT2_5_NAME.chars().forEach(expected::add);
        expected.add(expected.stream().mapToInt(Integer::intValue).sum() & 0xFF);

        assertEquals(expected, call("handShakeRequest"));
    }

    @Test
    public void verifyReadsTheAdvertisementAndRefusesAMalformedOne() {
        init(CT2_5_NAME);
        // The advertisement is a list of length-prefixed records: length 11 covers the type byte 9
        // (complete local name) and the ten name characters, and the next record of length 5 is
        // manufacturer data (type 0xFF) holding C, T, 3 and 1.
        ArrayList<Integer> advertisement = new ArrayList<>(List.of(11, 9));
        "CT3A000001".chars().forEach(advertisement::add);
        advertisement.addAll(List.of(5, 0xFF, (int) 'C', (int) 'T', (int) '3', 1));

        assertEquals(Map.of("isBound", true, "name", "CT3A000001", "type", "CT3"), call("verify", "scan_bytes", advertisement));
        // A record of another type, here a list of service UUIDs, is skipped.
        advertisement.addAll(0, List.of(3, 3, 0xF0, 0xFF));
        assertEquals(Map.of("isBound", true, "name", "CT3A000001", "type", "CT3"), call("verify", "scan_bytes", advertisement));
        // The record claims 20 bytes but only three follow, which must be refused with an error.
        assertNotNull(((BinaryMessenger.Reply) call("verify", "scan_bytes", new ArrayList<>(List.of(20, 9, 65, 66)))).errorCode);
    }

    @Test
    public void selfTestAndCheckResponseFollowTheDeviceFamily() {
        init(CT2_5_NAME);
        // The checksum closes the request: 0x05 + 0x55 + 0xAA = 260, whose low byte is 0x04.
        assertEquals(List.of(0x05, 0x55, 0xAA, 0x04), call("checkSelf"));
        assertEquals(List.of(0x05, 0x55, 0xAA, 0x04), call("selfTest"));
        // Bytes 9 and 10 are the voltage: 3.50 passes, 2.50 is too low, and a bad checksum fails.
        assertEquals(true, call("checkResponse", "data", frame(5, 0, 0, 0, 0, 0, 0, 0, 0, 3, 50)));
        assertEquals(false, call("checkResponse", "data", frame(5, 0, 0, 0, 0, 0, 0, 0, 0, 2, 50)));
        ArrayList<Integer> corrupt = frame(5, 0, 0, 0, 0, 0, 0, 0, 0, 3, 50);
        // Index 11 is the appended checksum byte of the twelve-byte frame, so raising it by one
        // makes the frame fail.
        corrupt.set(11, corrupt.get(11) + 1);
        assertEquals(false, call("checkResponse", "data", corrupt));

        // A CT3 takes its own one-byte request and checks the length, not a checksum.
        init("CT3A000001");
        assertEquals(List.of(5), call("selfTest"));
        // These twelve bytes end in 9, which is no checksum of the rest, yet they pass because a
        // CT3 checks only the length.
        assertEquals(true, call("checkResponse", "data", new ArrayList<>(List.of(5, 0, 0, 0, 0, 0, 0, 0, 0, 4, 50, 9))));
    }

    @Test
    public void setDateRequestCarriesTheClockAndTheResponseIsChecked() {
        init(CT2_5_NAME);
        @SuppressWarnings("unchecked")
        List<Integer> request = (List<Integer>) call("setDateRequest");

        // Command byte 3, the year counted from 1900, five further clock bytes and the checksum of
        // the first seven.
        assertEquals(8, request.size());
        assertEquals(3, (int) request.get(0));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1900, (int) request.get(1));
        assertEquals(request.subList(0, 7).stream().mapToInt(Integer::intValue).sum() & 0xFF, (int) request.get(7));
        assertEquals(true, call("setDateResponse", "data", frame(3, 0)));
        // [3, 0, 9] carries a wrong checksum, since frame(3, 0) would end in 3.
        assertEquals(false, call("setDateResponse", "data", new ArrayList<>(List.of(3, 0, 9))));
    }

    @Test
    public void parseBgAndParseBgResponseReadTheReading() {
        init(CT2_5_NAME);
        // id 0x0102, ib 2.00, iw 12.00, T 77 - 40 + 0.25, electric 3.50.
        ArrayList<Integer> reading = frame(4, 0x02, 0x01, 0x00, 200, 0x04, 0xB0, 77, 25, 3, 50);

        @SuppressWarnings("unchecked")
        Map<String, Object> parsed = (Map<String, Object>) call("parseBgResponse", "data", reading);
        // The id is little-endian, 0x02 then 0x01 giving 0x0102 = 258, while ib and iw are
        // big-endian hundredths: 0x00C8 = 200 gives 2.00 and 0x04B0 = 1200 gives 12.00.
        assertEquals(258, parsed.get("id"));
        assertEquals(2.0f, parsed.get("ib"));
        assertEquals(12.0f, parsed.get("iw"));
        assertEquals(37.25f, parsed.get("T"));
        assertEquals(3.5f, parsed.get("electric"));

        // The stand-in algorithm: K * (iw - ib) + R = 1.5 * 10 + 2.
        @SuppressWarnings("unchecked")
        Map<String, Object> bg = (Map<String, Object>) call("parseBg", "data", reading);
        assertEquals(17.0f, bg.get("value"));
        assertEquals(258, bg.get("id"));
    }

    @Test
    public void historyRequestAndResponseNumberTheRecordsFromTheFrameIndex() {
        init(CT2_5_NAME);
        // The index 258 goes low byte first (0x02, 0x01), followed by the count 5 and the
        // checksum.
        assertEquals(frame(0x22, 0x02, 0x01, 5), call("historyRequest", "bgID", 258, "number", 5));

        // Two records of ib, iw (big-endian hundredths) and T, from index 0x0102.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> history = (List<Map<String, Object>>) call("historyResponse", "data",
                frame(0x22, 0x02, 0x01, 0x00, 200, 0x04, 0xB0, 77, 0, 0x00, 100, 0x03, 0xE8, 78, 0));
        // Each record takes six bytes; the second has ib 100 (1.00), iw 0x03E8 = 1000 (10.00) and
        // T 78 - 40 = 38, and its id is one more than the frame's index.
        assertEquals(2, history.size());
        assertEquals(258, history.get(0).get("id"));
        assertEquals(12.0f, history.get(0).get("iw"));
        assertEquals(259, history.get(1).get("id"));
        assertEquals(1.0f, history.get(1).get("ib"));
        assertEquals(38.0f, history.get(1).get("T"));
    }

    @Test
    public void initLowPowerAndResetRequestsAndResponses() {
        init(CT2_5_NAME);
        // Each one-byte command is followed by 0x55, 0xAA and the checksum: 6 + 255 = 261 gives
        // 0x05, 15 + 255 = 270 gives 0x0E and 17 + 255 = 272 gives 0x10.
        assertEquals(List.of(0x06, 0x55, 0xAA, 0x05), call("initRequest"));
        assertEquals(true, call("initResponse", "data", frame(6, 0)));
        // The checksum is right, but 7 is not the init command byte, so the response is refused.
        assertEquals(false, call("initResponse", "data", frame(7, 0)));
        assertEquals(List.of(0x0F, 0x55, 0xAA, 0x0E), call("lowPowerRequest"));
        assertEquals(true, call("lowPowerResponse", "data", frame(15)));
        assertEquals(List.of(0x11, 0x55, 0xAA, 0x10), call("resetRequest"));
        assertEquals(true, call("resetResponse", "data", frame(17, 0, 0)));
        // Only a zero third byte counts as a successful reset.
        assertEquals(false, call("resetResponse", "data", frame(17, 0, 1)));
    }

    @Test
    public void aBloodGlucoseInMgDlIsSentInMmolAndTenths() {
        // 41 / 18 is 2.3.
        assertArrayEquals(new byte[]{9, 2, 3}, new ProtocolTools().inputBGMG_request(41, EDevice.CT3));
        // The CT2_5 form adds the checksum 9 + 2 + 3 = 14 to the CT3 bytes.
        assertArrayEquals(new byte[]{9, 2, 3, 14}, new ProtocolTools().inputBGMG_request(41, EDevice.CT2_5));
    }

    @Test
    public void noBytesPrintAsAnEmptyString() {
        assertEquals("", HexadecimalTools.ByteArrayToStrs16(new byte[0]));
    }

    @Test
    public void calcCurrentAndCalcHistoryRunTheAlgorithmOnTheSensorCode() {
        init(CT2_5_NAME);
        // 1.5 * (12 - 2) + 2 = 17, and the id and time are echoed back unchanged.
        assertEquals(Map.of("value", 17.0f, "time", "2026-01-01 12:00:05", "id", 7),
                call("calcCurrent", "ib", 2.0, "iw", 12.0, "t", 37.0, "id", 7, "time", "2026-01-01 12:00:05"));

        // The mean of iw - ib over the run is 8: 1.5 * 8 + 2.
        assertEquals(Map.of("value", 14.0f), call("calcHistory", "ib", new ArrayList<>(Arrays.asList(2.0, 4.0)),
                "iw", new ArrayList<>(Arrays.asList(10.0, 12.0)), "t", new ArrayList<>(Arrays.asList(37.0, 37.0)),
                "id", 7, "time", "2026-01-01 12:00:05"));
    }
}
