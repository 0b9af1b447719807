/*
 * Flutter plugin that serves a MethodChannel named "loop". bgDelta turns raw readings into a
 * GlucoseStatus through IobCobCalculator and returns its fields. iobTotal turns bolus records into
 * normal Bolus objects and returns the IobTotal computed at a given time as a map. invoke builds
 * boluses the same way, combines them with therapy settings and glucose values, and returns what
 * SmbAdapter.invoke produces. Each call gets a fresh IobCobCalculator, while the one SmbAdapter
 * made on attach is shared by all invoke calls.
 */
package com.dortevex.loop;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dortevex.model.Bolus;
import com.dortevex.model.MealData;
import com.dortevex.util.DateUtil;
import com.dortevex.util.IobCobCalculator;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * LoopPlugin
 */
public class LoopPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Kept so onDetachedFromEngine can remove the handler.
     */
    private MethodChannel channel;
    /**
     * Created only in onAttachedToEngine, so onMethodCall relies on attach having run first.
     */
    private SmbAdapter smbAdapter;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "loop");
        channel.setMethodCallHandler(this);
        smbAdapter = new SmbAdapter();
        // The application context lives as long as the process, not as long as one activity.
        smbAdapter.contentContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Unrecognised method names reach default, which sends no reply on result.
        switch (call.method) {
            case "bgDelta": {
                // A missing data argument leaves params null, and the log call on the next line
                // then throws NullPointerException.
                List<Map<String, Object>> params = call.argument("data");
                Log.d("LOOP", params.toString());
                IobCobCalculator calculateUtil = new IobCobCalculator();
                GlucoseStatus glucoseStatus = calculateUtil.getGlucoseStatusData(params);
                Map<String, Object> retMap = new HashMap<>();
                // A null status only yields success false, with no other keys in the map.
                if (glucoseStatus != null) {
                    Log.d("LOOP", "计算出血糖结果为 -> " + glucoseStatus.log());
                    retMap.put("success", true);
                    retMap.put("bg", glucoseStatus.getGlucose());
                    retMap.put("delta", glucoseStatus.getDelta());
                    retMap.put("longAvgDelta", glucoseStatus.getLongAvgDelta());
                    retMap.put("shortAvgDelta", glucoseStatus.getShortAvgDelta());
                    // Sent back so the caller can pass it in again as bgTime for invoke.
                    retMap.put("bgTime", glucoseStatus.getDate());
                    result.success(retMap);
                } else {
                    retMap.put("success", false);
                    result.success(retMap);
                }
                break;
            }
            case "iobTotal": {
                IobCobCalculator calculateUtil = new IobCobCalculator();
                ArrayList<HashMap<String, Object>> params = call.argument("data");
                // Without data no boluses are added, but the total is still computed at the given
                // time.
                if (params != null) {
                    for (int i = 0; i < params.size(); i++) {
                        HashMap<String, Object> m = params.get(i);
                        Bolus b = new Bolus();
                        // Values come as decimal strings, so "1.25" becomes 1.25. Non-numeric text
                        // throws NumberFormatException, and a non-string value throws
                        // ClassCastException.
                        BigDecimal value = new BigDecimal((String) m.get("value"));
                        b.setAmount(value.doubleValue());
                        // The same converted time serves as both timestamp and creation time.
                        Long time = DateUtil.dateStringToLong(((String) m.get("time")));
                        b.setTimestamp(time);
                        b.setDateCreated(time);
                        b.setType(Bolus.Type.NORMAL);
                        calculateUtil.addBolus(b);
                    }
                }
                String time = call.argument("time");
                // The evaluation time is a date string, converted the same way as the bolus times.
                IobTotal iobTotal = calculateUtil.calculateFromTreatmentsAndTemps(DateUtil.dateStringToLong(time));
                result.success(iobTotal.toMap());
                break;
            }
            case "invoke": {
                IobCobCalculator calculateUtil = new IobCobCalculator();
                // Flutter's standard codec delivers a Dart map as a HashMap.
                HashMap<?, ?> arguments = (HashMap<?, ?>) call.arguments;
                Log.d("LOOP PLUGIN", arguments.toString());
                ArrayList<HashMap<?, ?>> bolus_records = (ArrayList<HashMap<?, ?>>) arguments.get("bolus_records");
                if (bolus_records != null) {
                    for (int i = 0; i < bolus_records.size(); i++) {
                        HashMap<?, ?> m = bolus_records.get(i);
                        Bolus b = new Bolus();
                        BigDecimal val = new BigDecimal((String) m.get("value"));
                        Log.d("IOB", "拿到IOB时间 " + m.get("time"));
                        Log.d("IOB", "拿到IOB数据 " + val.doubleValue());
                        b.setAmount(val.doubleValue());
                        Long time = DateUtil.dateStringToLong(((String) m.get("time")));
                        b.setTimestamp(time);
                        b.setDateCreated(time);
                        b.setType(Bolus.Type.NORMAL);
                        calculateUtil.addBolus(b);
                    }
                }

                // Each cast unboxes a Double. A value sent from Dart as an integer, such as 3
                // instead of 3.0, arrives as Integer and throws ClassCastException.
                double max_iob = (double) arguments.get("maxIOB");
                double max_basal = (double) arguments.get("maxBasal");
                double current_ic = (double) arguments.get("currentIC");
                double current_isf = (double) arguments.get("currentISF");
                double max_daily_basal = (double) arguments.get("maxDailyBasal");
                double min_bg = (double) arguments.get("minBg");
                double max_bg = (double) arguments.get("maxBg");
                double target_bg = (double) arguments.get("targetBg");
                double bg = (double) arguments.get("bg");
                double delta = (double) arguments.get("delta");
                double long_avg_delta = (double) arguments.get("longAvgDelta");
                double short_avg_delta = (double) arguments.get("shortAvgDelta");
                double basal_rate = (double) arguments.get("basalRate");
                // This cast needs the value to arrive as a Long.
                long bg_time = (long) arguments.get("bgTime");
                // Must follow the bolus loop, because the array is built from the boluses added to
                // calculateUtil.
                IobTotal[] iobdata = calculateUtil.calculateIobArrayForSMB();
                // Noise is fixed at 0 because the caller supplies none.
                GlucoseStatus glucoseStatus = new GlucoseStatus(
                        bg,//mg/dl
                        0D,
                        delta,//mg/dl
                        short_avg_delta,//mg/dl
                        long_avg_delta,//mg/dl
                        bg_time
                );
                try {
                    // setData has to come before invoke because the adapter is shared across
                    // calls. An empty MealData is passed, so no meal input reaches the adapter.
                    smbAdapter.setData(max_iob,
                            max_basal,
                            current_ic,
                            current_isf,
                            max_daily_basal,
                            min_bg,
                            max_bg,
                            target_bg,
                            basal_rate,
                            iobdata,
                            glucoseStatus,
                            new MealData());
                    result.success(smbAdapter.invoke());
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.error("error", e.getMessage(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                    result.error("error", e.getMessage(), null);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    result.error("error", e.getMessage(), null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    result.error("error", e.getMessage(), null);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    result.error("error", e.getMessage(), null);
                }
            }
            default:
                break;
        }
    }

    /**
     * Parses a decimal string into a double.
     */
    Double toDouble(@NonNull String text) {
        // Throws NumberFormatException for text that is not a decimal number, such as "abc".
        BigDecimal result = new BigDecimal(text);
        return result.doubleValue();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Stops this plugin from receiving calls; the adapter itself is left as is.
        channel.setMethodCallHandler(null);
    }
}
