/*
 * Drives the jiunuo_cgm plugin through a test BinaryMessenger under Robolectric, with a
 * SimulatedCgmTransmitter playing the device. Before each test, attach binds the plugin to the
 * engine and to an activity, grants the location and Bluetooth permissions, and expects init to
 * answer true. Calls go through call, which pumps the main looper until the reply arrives. Events
 * the plugin sends unasked are read back with pushed. Most tests pair first through pair, then
 * check both the answers and what the transmitter and the shared preferences hold afterwards.
 */
package com.dortevex.jiunuo_cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dortevex.simulated.SimulatedCgmTransmitter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.ble.core.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class JiunuoCgmPluginTest {
    /**
     * One instance serves both directions: it holds the replies to the calls sent here and records
     * every push the plugin makes on the channel, which pushed later filters.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * pair sends this lot with spaces around it and still expects a successful pairing, so the
     * tests rely on the plugin matching the lot after trimming.
     */
    private final SimulatedCgmTransmitter transmitter = new SimulatedCgmTransmitter("00:33:55:77:99:01", "TX-LOT-7", 1);
    private final JiunuoCgmPlugin plugin = new JiunuoCgmPlugin();

    @Before
    public void attach() {
        // The activity is built first because the binding lambda hands it to the plugin, and
        // permission requests from check go to whichever activity is bound at that moment.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger));
        plugin.onAttachedToActivity(() -> activity);
        // Permissions are granted after the plugin is bound but before init, and every test relies
        // on init answering true with all four granted.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(true, call("init").value);
    }

    /** Sends a call and runs the main thread until it is answered. */
    private BinaryMessenger.Reply call(String method, Object... keysAndValues) {
        // keysAndValues alternate key and value, so it must have an even length; an odd one runs
        // past the array end on i + 1.
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        BinaryMessenger.Reply reply = messenger.send("jiunuo_cgm", method, arguments);
        // The wait is at most 1000 rounds of about 10 ms, roughly ten seconds; after that the
        // reply is returned unanswered and the caller's assertion sees whatever value it holds.
        for (int i = 0; i < 1000 && !reply.answered; i++) {
            idle(10);
        }
        return reply;
    }

    private static void idle(long millis) {
        // Queued main-looper work runs first, the sleep gives background threads time to post
        // results, and the second idle runs what they posted; one idle alone could miss replies
        // posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String method, Object... keysAndValues) {
        return (Map<String, Object>) call(method, keysAndValues).value;
    }

    /**
     * Keeps the order in which the pushes were recorded and returns only their arguments, so index
     * 0 is the earliest push of that method.
     */
    private List<Object> pushed(String method) {
        List<Object> arguments = new ArrayList<>();
        for (MethodCall push : messenger.pushes("jiunuo_cgm")) {
            if (push.method.equals(method)) {
                arguments.add(push.arguments);
            }
        }
        return arguments;
    }

    private Object pair(String pin) {
        // The transmitter must advertise before the scan starts or the scan has nothing to find;
        // duration goes as the string "30" here and as the integer 30 elsewhere, so both forms are
        // expected to work.
        transmitter.advertise();
        return call("scan", "transmitterLot", " TX-LOT-7 ", "transmitterPin", pin, "duration", "30").value;
    }

    @Test
    public void checkPassesWhenAllIsGrantedAndAsksTheActivityOfTheMomentAfterARotation() {
        assertEquals(true, call("check").value);

        // Only BLUETOOTH_SCAN is withdrawn, so the rotated activity must receive a request for
        // exactly that one permission, proving check uses the activity reattached after the
        // configuration change.
        shadowOf(application).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        plugin.onDetachedFromActivityForConfigChanges();
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onReattachedToActivityForConfigChanges(() -> rotated);
        assertEquals(false, call("check").value);
        assertEquals(List.of(Manifest.permission.BLUETOOTH_SCAN), List.of(shadowOf(rotated).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void scanPairsWithTheTransmitterOfTheLotAndPin() {
        assertEquals(1000, pair("01020304"));

        assertEquals(1000, ((Map<?, ?>) pushed("pairResultChange").get(0)).get("resCode"));
        // The last cgmStateChange push is read because several state changes can arrive while
        // pairing; only the final one must report connected.
        assertEquals(Map.of("gluCgmStatue", 3, "gluCgmStatueMsg", "connected"), ((Map<?, ?>) pushed("cgmStateChange").get(pushed("cgmStateChange").size() - 1)).get("resData"));
        // Pairing persists the device type, here 1 as passed to the transmitter's constructor, and
        // the transmitter's software version.
        assertEquals(1, PrefsHelper.getInt(application, "i3_device_yes", 0));
        assertEquals("1.0.9", PrefsHelper.getString(application, "transmitter_software", ""));
    }

    @Test
    public void aWrongPinOrAnAbsentTransmitterIsRefused() {
        assertEquals(1002, pair("0A0B0C0D"));

        // Same lot and correct PIN, but the simulated transmitter now refuses to connect, which
        // must give 1004 rather than the 1002 of a wrong PIN.
        transmitter.refuseConnection = true;
        assertEquals(1004, pair("01020304"));

        assertEquals(1003, call("scan", "transmitterLot", "NO-SUCH-LOT", "transmitterPin", "01020304", "duration", 30).value);
    }

    @Test
    public void stopScanEndsTheScanAndResetForgetsTheTransmitter() {
        // Sent straight through the messenger because call would block until the answer, and the
        // answer should come only after stopScan.
        BinaryMessenger.Reply scan = messenger.send("jiunuo_cgm", "scan", Map.of("transmitterLot", "NO-SUCH-LOT", "transmitterPin", "1", "duration", 30));
        // Gives the scan time to start before it is stopped.
        idle(200);
        assertEquals(true, call("stopScan").value);
        for (int i = 0; i < 300 && !scan.answered; i++) {
            idle(10);
        }
        assertEquals(1005, scan.value);

        pair("01020304");
        assertEquals(true, call("resetCGMDevice").value);
        idle(200);
        // The default of -1 shows the key was written back as 0, not merely removed.
        assertEquals(0, PrefsHelper.getInt(application, "i3_device_yes", -1));
        assertEquals(1006, answer("getSensorStatus").get("resCode"));
        // No transmitter, no start time to forward: an error.
        assertNotNull(call("getSensorStartTime").errorCode);
    }

    @Test
    public void theSensorIsStartedAndItsStatusAndStartTimeRead() {
        pair("01020304");
        // After pairing alone the sensor is not yet running; startSensor is what sets
        // transmitter.running.
        assertEquals(false, answer("getSensorStatus").get("cgmRunning"));

        assertEquals(1000, answer("startSensor").get("resCode"));

        assertTrue(transmitter.running);
        assertEquals(true, answer("getSensorStatus").get("cgmRunning"));
        Map<?, ?> start = (Map<?, ?>) answer("getSensorStartTime").get("resData");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), start.get("year"));
        // Calendar.MONTH counts from 0, so the plugin is expected to report the month from 1.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, start.get("month"));
    }

    @Test
    public void transmitterInfoBatteryAndCalibration() {
        pair("01020304");

        assertEquals(Map.of("transmitterFirmware", "1.0.9", "sensorFirmware", "S1.2"), answer("getTransmitterInfo").get("resData"));
        assertEquals(87, answer("getGluCGMBatteryLevel").get("batteryLevel"));
        // The padded string " 6.5 " is expected to be trimmed, parsed and sent in tenths: 6.5
        // becomes 65 at the transmitter.
        assertEquals(1000, answer("sendCalibration", "calibration", " 6.5 ").get("resCode"));
        assertEquals(65, transmitter.calibrationValue);
    }

    @Test
    public void aCalibrationThatIsNotANumberIsRefusedBeforeTheSdk() {
        pair("01020304");

        assertNotNull(call("sendCalibration", "calibration", "six").errorCode);
        // The value stays at -1, as after pairing, showing the bad input never reached the
        // transmitter.
        assertEquals(-1, transmitter.calibrationValue);
    }

    @Test
    public void historyIsCountedAndPushedAndLiveReadingsArePushed() {
        // Four records at offsets 5, 10, 15 and 20 with values 5.5, 6.0, 6.5 and 7.0 (5 + offset /
        // 10).
        for (int offset = 5; offset <= 20; offset += 5) {
            transmitter.records.put(offset, 5.0 + offset / 10.0);
        }
        pair("01020304");

        assertEquals(4, answer("getHistoryDataCount").get("historyCount"));
        // getHistoryData answers at once; the records follow as pushes.
        assertEquals(true, call("getHistoryData", "startRow", 10, "endRow", "20").value);
        // Waits up to about three seconds for the three records to arrive as pushes.
        for (int i = 0; i < 300 && pushed("getHistoryBG").size() < 3; i++) {
            idle(10);
        }
        List<Object> history = pushed("getHistoryBG");
        // Rows 10 to 20 take in offsets 10, 15 and 20, so three pushes: the first carries 6.0 and
        // the last has idWithinSession 20.
        assertEquals(3, history.size());
        assertEquals(1000, ((Map<?, ?>) history.get(0)).get("resCode"));
        assertEquals(6.0, ((Map<?, ?>) ((Map<?, ?>) history.get(0)).get("resData")).get("value"));
        assertEquals(20, ((Map<?, ?>) ((Map<?, ?>) history.get(2)).get("resData")).get("idWithinSession"));

        // A live measurement at offset 25 reaches the plugin without a call and must appear as a
        // getCurrentBG push.
        transmitter.measure(25, 7.5);
        idle(10);
        Map<?, ?> live = (Map<?, ?>) ((Map<?, ?>) pushed("getCurrentBG").get(0)).get("resData");
        assertEquals(7.5, live.get("value"));
        assertEquals(25, live.get("idWithinSession"));
    }
}
