package com.dortevex.example;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dortevex.ble.BlePlugin;
import com.dortevex.guiji_auth.GuijiAuthPlugin;
import com.dortevex.jiunuo_cgm.JiunuoCgmPlugin;
import com.dortevex.loop.LoopPlugin;
import com.dortevex.poc.PocPlugin;
import com.dortevex.simulated.SimulatedCgmTransmitter;
import com.dortevex.simulated.SimulatedPeripheral;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: does the Flutter engine's part and no more. It attaches every plugin, with an
 * activity, to the stand-in engine API, sends one call on each channel and prints the answers.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final BinaryMessenger messenger = new BinaryMessenger();

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(application, messenger);

        GuijiAuthPlugin guijiAuth = new GuijiAuthPlugin();
        guijiAuth.onAttachedToEngine(binding);
        guijiAuth.onAttachedToActivity(() -> activity);
        print("guiji_auth", "canLaunch", Map.of("redirectUrl", "com.example.app,com.example.app.MainActivity"));

        new LoopPlugin().onAttachedToEngine(binding);
        print("loop", "iobTotal", Map.of("data", List.of(Map.of("time", "2026-01-01T11:00:00.000Z", "value", "2")),
                "time", "2026-01-01T12:00:00.000Z"));

        new PocPlugin().onAttachedToEngine(binding);
        print("poc", "init", Map.of("serial_no", "CT2_5A0001", "code", "23C1500200002"));
        print("poc", "calcCurrent", Map.of("ib", 2.0, "iw", 12.0, "t", 37.0, "id", 7, "time", "2026-01-01 12:00:05"));

        // A simulated BLE peripheral stands in for the device, and the user grants the permissions.
        SimulatedPeripheral peripheral = new SimulatedPeripheral("00:11:22:33:44:55", "Dortevex-1").advertise();
        Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        BlePlugin ble = new BlePlugin();
        ble.onAttachedToEngine(binding);
        ble.onAttachedToActivity(() -> activity);
        print("dortevex_ble", "config", Map.of("serviceUUID", SimulatedPeripheral.SERVICE.toString(),
                "characteristicUUID", SimulatedPeripheral.WRITABLE.toString(), "notifyUUID", SimulatedPeripheral.NOTIFYING.toString()));
        print("dortevex_ble", "init", Map.of());
        print("dortevex_ble", "connect", Map.of("bleAddress", peripheral.address));

        // A simulated CGM transmitter of lot "TX-LOT-7" and pin 01020304.
        new SimulatedCgmTransmitter("00:33:55:77:99:01", "TX-LOT-7", 1).advertise();
        JiunuoCgmPlugin cgm = new JiunuoCgmPlugin();
        cgm.onAttachedToEngine(binding);
        cgm.onAttachedToActivity(() -> activity);
        print("jiunuo_cgm", "init", Map.of());
        print("jiunuo_cgm", "scan", Map.of("transmitterLot", "TX-LOT-7", "transmitterPin", "01020304", "duration", 30));
        print("jiunuo_cgm", "getTransmitterInfo", Map.of());
    }

    private void print(String channel, String method, Map<String, Object> arguments) {
        BinaryMessenger.Reply answer = messenger.send(channel, method, asDecoded(arguments));
        // Some answers come from other threads through the main one: run it until they come.
        for (int i = 0; i < 1000 && !answer.answered; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println(channel + "." + method + " -> " + answer);
    }

    /** The arguments as the engine's codec hands them to Java: HashMap and ArrayList. */
    private static Object asDecoded(Object value) {
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, asDecoded(v)));
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(asDecoded(v)));
            return list;
        }
        return value;
    }
}
