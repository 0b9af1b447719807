/*
 * Tests the loop plugin's bgDelta, iobTotal and invoke calls by sending them over a test
 * BinaryMessenger and checking the maps or JSON text that come back. The helpers build argument
 * lists of entries, each an ISO time string from DateUtil and a value, with all times counted from
 * now. bgDelta receives readings five minutes apart, newest first. iobTotal receives one bolus and
 * an evaluation time. invoke receives a fixed profile plus one glucose, delta and bolus, and
 * answers with a JSON string.
 */
package com.dortevex.loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevex.util.DateUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LoopPluginTest {
    private static final long MINUTE = 60 * 1000;
    private final BinaryMessenger messenger = new BinaryMessenger();
    // A whole minute, since iobTotal rounds the time it evaluates up to the minute.
    private final long now = System.currentTimeMillis() / MINUTE * MINUTE;

    @Before
    public void attach() {
        new LoopPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    }

    private static Map<String, Object> entry(long time, Object value) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("time", DateUtil.toISOString(time));
        entry.put("value", value);
        return entry;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> bgDelta(double... valuesFiveMinutesApart) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < valuesFiveMinutesApart.length; i++) {
            // Entry i is i * 5 minutes old, so the first value is the newest reading, taken at
            // now.
            data.add(entry(now - i * 5 * MINUTE, valuesFiveMinutesApart[i]));
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("data", data);
        // The plugin answers bgDelta with a map, so the cast holds for every call made here.
        return (Map<String, Object>) messenger.send("loop", "bgDelta", arguments).value;
    }

    @Test
    public void bgDeltaAnswersTheDeltasOfFreshReadings() {
        // 0, 5, 10, 15, 20 and 25 minutes old: 5 minutes back gives the delta, 5 to 15 the short
        // average, 20 and 25 the long one.
        Map<String, Object> answer = bgDelta(120, 110, 104, 98, 96, 95);

        assertEquals(true, answer.get("success"));
        assertEquals(120.0, answer.get("bg"));
        // The delta is the newest reading minus the one five minutes older: 120 - 110 = 10.
        assertEquals(10.0, answer.get("delta"));
        // Each older reading gives a change per five minutes: (120 - 110) / 1 = 10, (120 - 104) /
        // 2 = 8 and (120 - 98) / 3 = 22 / 3; their mean is rounded to hundredths.
        assertEquals(Math.round((10 + 8 + 22 / 3.0) / 3 * 100) / 100.0, (double) answer.get("shortAvgDelta"), 1e-9);
        // (120 - 96) / 4 = 6 and (120 - 95) / 5 = 5, whose mean is 5.5.
        assertEquals(5.5, answer.get("longAvgDelta"));
        assertEquals(now, answer.get("bgTime"));
    }

    @Test
    public void bgDeltaReadsItsUtcTimesToTheMillisecondOnADeviceInAnotherZone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched and restored in finally so other tests keep the original
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("data", List.of(entry(now + 500, 120.0)));
            // The extra 500 ms must survive the round trip, showing that the plugin reads the
            // string as UTC to the millisecond and not as local time.
            assertEquals(now + 500, ((Map<?, ?>) messenger.send("loop", "bgDelta", arguments).value).get("bgTime"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bgDeltaSkipsReadingsOf38AndFailsWithoutFreshReadings() {
        // The 38 is skipped, so the 10-minute reading alone gives the delta.
        assertEquals(5.0, bgDelta(120, 38, 110).get("delta"));

        // No readings at all gives success false.
        assertEquals(false, bgDelta().get("success"));

        Map<String, Object> arguments = new HashMap<>();
        List<Map<String, Object>> stale = new ArrayList<>();
        // A single reading eight minutes old counts as too old, and the answer then holds nothing
        // but success false.
        stale.add(entry(now - 8 * MINUTE, 120.0));
        arguments.put("data", stale);
        assertEquals(Map.of("success", false), messenger.send("loop", "bgDelta", arguments).value);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> iobTotal(long bolusTime, long time) {
        List<Map<String, Object>> boluses = new ArrayList<>();
        // The insulin amount is sent as the string "2", so the plugin must parse it from text.
        boluses.add(entry(bolusTime, "2"));
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("data", boluses);
        arguments.put("time", DateUtil.toISOString(time));
        return (Map<String, Object>) messenger.send("loop", "iobTotal", arguments).value;
    }

    @Test
    public void iobTotalAnswersTheInsulinOnBoardOfTheBoluses() {
        // A 2 U bolus an hour ago, on oref0's exponential curve (peak 75 minutes, 5 hours).
        Map<String, Object> total = iobTotal(now - 60 * MINUTE, now);

        assertEquals(1.528, (double) total.get("iob"), 0.001);
        assertEquals(0.012, (double) total.get("activity"), 0.0001);
        // The time of the latest bolus is answered in epoch milliseconds.
        assertEquals(now - 60 * MINUTE, total.get("lastBolusTime"));
        // bolussnooze evaluates the bolus as if twice the time had passed.
        assertTrue((double) total.get("bolussnooze") < (double) total.get("iob"));
    }

    @Test
    public void aBolusAtOrAfterTheEvaluationTimeAddsNothing() {
        assertEquals(0.0, iobTotal(now, now).get("iob"));
        assertEquals(0.0, iobTotal(now + 5 * MINUTE, now).get("iob"));
        // Six hours back lies beyond the curve's five-hour duration, so this bolus also
        // contributes nothing.
        assertEquals(0.0, iobTotal(now - 6 * 60 * MINUTE, now).get("iob"));
    }

    private BinaryMessenger.Reply invoke(double bg, double delta) {
        Map<String, Object> arguments = new HashMap<>();
        List<Map<String, Object>> boluses = new ArrayList<>();
        boluses.add(entry(now - 30 * MINUTE, "1"));
        arguments.put("bolus_records", boluses);
        arguments.put("maxIOB", 5.0);
        arguments.put("maxBasal", 3.0);
        arguments.put("currentIC", 10.0);
        arguments.put("currentISF", 50.0);
        arguments.put("maxDailyBasal", 1.0);
        arguments.put("minBg", 100.0);
        arguments.put("maxBg", 120.0);
        arguments.put("targetBg", 110.0);
        arguments.put("bg", bg);
        arguments.put("delta", delta);
        arguments.put("longAvgDelta", delta);
        arguments.put("shortAvgDelta", delta);
        arguments.put("basalRate", 1.0);
        // The current clock is used rather than now, presumably so the reading counts as fresh
        // when determine-basal checks its age.
        arguments.put("bgTime", System.currentTimeMillis());
        return messenger.send("loop", "invoke", arguments);
    }

    @Test
    public void invokeAdvisesFromDetermineBasal() throws Exception {
        // Rising from a high glucose should raise the temporary rate above the basal of 1.0, while
        // falling from 70 should suspend it.
        JSONObject high = new JSONObject((String) invoke(250, 8).value);
        JSONObject low = new JSONObject((String) invoke(70, -5).value);

        assertEquals(250, high.getInt("bg"));
        // The reason text is passed as the assertion message so a failure shows why
        // determine-basal chose its rate.
        assertTrue(high.getString("reason"), high.getDouble("rate") > 1.0);
        assertEquals(30, high.getInt("duration"));
        assertEquals(0.0, low.getDouble("rate"), 0);
        assertTrue(low.getString("reason"), low.getString("reason").contains("minGuardBG"));

        // A delta that JSON cannot carry stops determine-basal: the call is answered with an error.
        assertEquals("error", invoke(120, Double.NaN).errorCode);
    }
}
