/*
 * Runs BlePlugin under Robolectric through the "dortevex_ble" method channel against a
 * SimulatedPeripheral. Each test attaches a fresh plugin to the engine and an activity, and calls
 * methods through call, which adds the peripheral's address and drains the main looper. Most tests
 * first run init to grant permissions and configure the UUIDs. Assertions check replies, pushes
 * read through pushed, and notifications on the "dortevex_ble_event" channel.
 */
package com.dortevex.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dortevex.simulated.SimulatedPeripheral;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BlePluginTest {
    /**
     * Granted by init, and expected in this order as the request that check makes.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Static so it keeps rising across tests; the first peripheral gets address 00:11:22:33:44:10
     * and name "Dortevex-17", since the increment happens before the name is built.
     */
    private static int nextAddress = 0x10;
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final Application application = RuntimeEnvironment.getApplication();
    private Activity activity;
    private BlePlugin plugin;
    private SimulatedPeripheral peripheral;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new BlePlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger));
        plugin.onAttachedToActivity(() -> activity);
        // Subscribes to the event channel, whose notifications the tests read back through
        // messenger.events.
        messenger.listen("dortevex_ble_event", null);
        // DortevexBle is one per process, so each test takes a peripheral of its own.
        peripheral = new SimulatedPeripheral(String.format("00:11:22:33:44:%02X", nextAddress++), "Dortevex-" + nextAddress);
    }

    /**
     * Every call carries this test's peripheral address, then the keys and values in pairs, a
     * later key replacing an earlier one; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private BinaryMessenger.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("bleAddress", peripheral.address);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        BinaryMessenger.Reply reply = messenger.send("dortevex_ble", method, arguments);
        // Runs the main looper's pending work so a reply the plugin posts back arrives before the
        // assertions; a reply still pending afterwards shows answered as false.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private void init() {
        // Permissions are granted before config and init, and init is asserted to answer true.
        shadowOf(application).grantPermissions(PERMISSIONS);
        call("config", "serviceUUID", SimulatedPeripheral.SERVICE.toString(),
                "characteristicUUID", SimulatedPeripheral.WRITABLE.toString(), "notifyUUID", SimulatedPeripheral.NOTIFYING.toString());
        assertEquals(true, call("init").value);
    }

    private List<Object> pushed(String method) {
        List<Object> arguments = new ArrayList<>();
        // Keeps the arguments of pushes with the given method, in the order they were sent.
        for (MethodCall push : messenger.pushes("dortevex_ble")) {
            if (push.method.equals(method)) {
                arguments.add(push.arguments);
            }
        }
        return arguments;
    }

    private static ArrayList<Integer> bytes(Integer... values) {
        // Wraps the values in a mutable ArrayList, the list type sent as write data.
        return new ArrayList<>(List.of(values));
    }

    @Test
    public void scanStopsOnTheGivenNameAndAnswersTheDevices() {
        init();
        peripheral.advertise();

        // The scan's name is the peripheral's own, so the reply comes without waiting out the
        // 10000 ms.
        BinaryMessenger.Reply reply = call("scan", "name", peripheral.name, "time", 10000);

        assertTrue((reply.value).toString().contains(peripheral.address));
        assertTrue(pushed("scanResultChange").toString().contains(peripheral.name));
        assertEquals(false, call("isScanning").value);
    }

    @Test
    public void scanRunsForItsTimeUnlessStopped() {
        init();
        peripheral.advertise();

        // No device has this name, so the scan waits out its time and the reply stays unanswered.
        BinaryMessenger.Reply reply = call("scan", "name", "someone else", "time", 10000);
        assertFalse(reply.answered);
        assertEquals(true, call("isScanning").value);
        // Ten seconds matches the 10000 ms time, after which the reply holds the devices seen, the
        // peripheral among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(reply.value.toString().contains(peripheral.address));

        // A second such scan, cut short by stopScan, is answered too.
        BinaryMessenger.Reply stopped = call("scan", "name", "someone else", "time", 10000);
        assertEquals(true, call("stopScan").value);
        assertEquals(false, call("isScanning").value);
        assertTrue(stopped.answered);
    }

    @Test
    public void connectedDeviceIsReadWrittenNotifiedAndDisconnected() {
        init();
        assertEquals(true, call("connect").value);
        // deviceState 2 is pushed on a successful connect, and 0 after the disconnect further on.
        assertEquals(Map.of("deviceId", peripheral.address, "deviceState", 2), pushed("deviceStateChange").get(0));
        assertEquals(true, call("checkConnect", "address", peripheral.address).value);

        assertEquals(List.of(1, 2, 3), call("read").value);
        assertEquals(List.of(1, 2, 3), call("readByUuid", "serviceUUID", SimulatedPeripheral.SERVICE.toString(),
                "characteristicUUID", SimulatedPeripheral.READABLE.toString()).value);

        assertEquals(true, call("setNotify").value);
        // The peripheral notifies what was written in reverse order, so 1, 2, 255 comes back as
        // 255, 2, 1 on the event channel.
        assertEquals(true, call("write", "data", bytes(1, 2, 255)).value);
        assertEquals(Map.of("data", List.of(255, 2, 1), "bleAddress", peripheral.address), messenger.events("dortevex_ble_event").get(0));

        assertEquals(true, call("setNotifyByUuid", "serviceUUID", SimulatedPeripheral.SERVICE.toString(),
                "notifyUUID", SimulatedPeripheral.NOTIFYING.toString()).value);
        assertEquals(true, call("writeByUuid", "data", bytes(7, 8), "serviceUUID", SimulatedPeripheral.SERVICE.toString(),
                "characteristicUUID", SimulatedPeripheral.WRITABLE.toString()).value);
        assertEquals(List.of(8, 7), ((Map<?, ?>) messenger.events("dortevex_ble_event").get(1)).get("data"));

        // The mtu answer also carries status 0 and the device name.
        assertEquals(Map.of("mtu", 185, "status", 0, "name", peripheral.name), call("mtu", "mtuValue", 185).value);

        assertEquals(true, call("disconnect").value);
        assertEquals(Map.of("deviceId", peripheral.address, "deviceState", 0), pushed("deviceStateChange").get(1));
        assertEquals(false, call("checkConnect", "address", peripheral.address).value);
    }

    @Test
    public void aRefusedConnectionIsAnsweredFalseAndPushed() {
        init();
        // The simulated peripheral now refuses, so connect answers false and pushes connectFailed
        // with the address.
        peripheral.refuseConnection = true;

        assertEquals(false, call("connect").value);
        assertEquals(List.of(peripheral.address), pushed("connectFailed"));
    }

    @Test
    public void aDeviceThatIsNotConnectedGetsEmptyAnswers() {
        init();
        // Without connect, read gives an empty list, write, setNotify and mtu give false, and
        // disconnect still answers true.
        assertEquals(List.of(), call("read").value);
        assertEquals(false, call("write", "data", bytes(1)).value);
        assertEquals(false, call("setNotify").value);
        assertEquals(false, call("mtu", "mtuValue", 185).value);
        assertEquals(true, call("disconnect").value);
    }

    @Test
    public void aFailedReadIsAnsweredEmptyAndAFailedWriteFalse() {
        init();
        call("connect");

        // Reading the notifying characteristic and writing the readable one both fail here, giving
        // an empty list and false.
        assertEquals(List.of(), call("readByUuid", "serviceUUID", SimulatedPeripheral.SERVICE.toString(),
                "characteristicUUID", SimulatedPeripheral.NOTIFYING.toString()).value);
        assertEquals(false, call("writeByUuid", "data", bytes(1), "serviceUUID", SimulatedPeripheral.SERVICE.toString(),
                "characteristicUUID", SimulatedPeripheral.READABLE.toString()).value);
    }

    @Test
    public void checkRequestsWhatIsMissingFromTheActivityOfTheMomentAndPassesWhenAllIsGranted() {
        // No init ran, so nothing is granted and check answers false after requesting all four
        // permissions from the current activity.
        assertEquals(false, call("check").value);
        assertEquals(List.of(PERMISSIONS), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // A rotation recreates the activity: the request goes to the new one.
        plugin.onDetachedFromActivityForConfigChanges();
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onReattachedToActivityForConfigChanges(() -> rotated);
        assertEquals(false, call("check").value);
        assertEquals(List.of(PERMISSIONS), List.of(shadowOf(rotated).getLastRequestedPermission().requestedPermissions));

        // Once all four are granted, check answers true.
        shadowOf(application).grantPermissions(PERMISSIONS);
        assertEquals(true, call("check").value);
    }
}
