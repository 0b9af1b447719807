/*
 * Builds determine-basal's inputs as JSON and runs oref0's script in an embedded Rhino engine.
 * setData must come before invoke: it turns the limits, targets and rate into a profile with the
 * SMBDefaults settings, and turns the iob array, glucose status and meal data into JSON, which
 * invoke splices as literals into one script. Modules the script requires are read by
 * AssetSourceProvider from the assets of contentContext, so contentContext must be set before
 * invoke.
 */
package com.dortevex.loop;

import android.content.Context;

import com.dortevex.model.MealData;
import com.dortevex.util.IobCobCalculator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.Require;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProviderBase;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

/**
 * Runs oref0's determine-basal with microboluses allowed (SMB). The scripts, oref0's lib and the
 * lodash modules it requires, are read from the assets of contentContext.
 */
public class SmbAdapter {
    /**
     * Base for module ids, so an id resolves to a path under the asset root.
     */
    private static final URI ASSETS = URI.create("asset:/");

    public Context contentContext;

    private JSONObject profile;
    private String iobData;
    private JSONObject glucoseStatus;
    private JSONObject mealData;

    public void setData(double maxIob, double maxBasal, double currentIC, double currentISF, double maxDailyBasal,
                        double minBg, double maxBg, double targetBg, double basalRate, IobTotal[] iobArray,
                        GlucoseStatus glucoseStatus, MealData mealData) throws JSONException {
        // Each call replaces all four inputs; the profile always declares mg/dl as its output
        // units.
        profile = new JSONObject();
        profile.put("max_iob", maxIob);
        profile.put("max_basal", maxBasal);
        profile.put("carb_ratio", currentIC);
        profile.put("sens", currentISF);
        profile.put("max_daily_basal", maxDailyBasal);
        profile.put("min_bg", minBg);
        profile.put("max_bg", maxBg);
        profile.put("target_bg", targetBg);
        profile.put("current_basal", basalRate);
        profile.put("out_units", "mg/dl");
        profile.put("A52_risk_enable", SMBDefaults.A52_risk_enable);
        profile.put("sensitivity_raises_target", SMBDefaults.sensitivity_raises_target);
        profile.put("resistance_lowers_target", SMBDefaults.resistance_lowers_target);
        profile.put("remainingCarbsCap", SMBDefaults.remainingCarbsCap);
        profile.put("high_temptarget_raises_sensitivity", SMBDefaults.high_temptarget_raises_sensitivity);
        profile.put("low_temptarget_lowers_sensitivity", SMBDefaults.low_temptarget_lowers_sensitivity);
        profile.put("maxCOB", SMBDefaults.maxCOB);
        profile.put("maxSMBBasalMinutes", SMBDefaults.maxSMBBasalMinutes);
        profile.put("maxUAMSMBBasalMinutes", SMBDefaults.maxUAMSMBBasalMinutes);
        profile.put("min_5m_carbimpact", SMBDefaults.min_5m_carbimpact);
        profile.put("half_basal_exercise_target", SMBDefaults.half_basal_exercise_target);
        profile.put("exercise_mode", SMBDefaults.exercise_mode);
        profile.put("adv_target_adjustments", SMBDefaults.adv_target_adjustments);
        profile.put("SMBInterval", SMBDefaults.SMBInterval);
        profile.put("carbsReqThreshold", SMBDefaults.carbsReqThreshold);

        // Kept as text because invoke splices it into the script as a JSON array literal.
        this.iobData = IobCobCalculator.convertToJSONArray(iobArray).toString();

        this.glucoseStatus = new JSONObject();
        this.glucoseStatus.put("glucose", glucoseStatus.getGlucose());
        this.glucoseStatus.put("noise", glucoseStatus.getNoise());
        this.glucoseStatus.put("delta", glucoseStatus.getDelta());
        this.glucoseStatus.put("short_avgdelta", glucoseStatus.getShortAvgDelta());
        this.glucoseStatus.put("long_avgdelta", glucoseStatus.getLongAvgDelta());
        this.glucoseStatus.put("date", glucoseStatus.getDate());

        this.mealData = mealData.toJSON();
    }

    /**
     * determine-basal's result as JSON text: rate, duration, units, reason and the rest it gives.
     */
    public String invoke() throws JSONException, IOException, InvocationTargetException, IllegalAccessException, InstantiationException {
        org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 makes Rhino interpret scripts instead of compiling them to JVM classes,
            // which Android cannot load.
            rhino.setOptimizationLevel(-1);
            rhino.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
            ScriptableObject scope = rhino.initStandardObjects();
            // A sandboxed require looks only in the privileged locations, here the assets; the
            // soft cache keeps modules compiled by this require while memory allows.
            Require require = new RequireBuilder()
                    .setModuleScriptProvider(new SoftCachingModuleScriptProvider(new AssetSourceProvider()))
                    .setSandboxed(true)
                    .createRequire(rhino, scope);
            require.install(scope);
            // global, console and process are defined so the Node-style names the scripts touch
            // exist, and their logging goes nowhere. The arguments follow determine-basal's order:
            // glucose status, a current temp that is absolute with rate 0 and duration 0, iob
            // data, profile, autosens with ratio 1, meal data, the temp basal functions, and true
            // to allow microboluses.
            String script = "var global = this;"
                    + "var console = {log: function () {}, error: function () {}};"
                    + "var process = {stderr: {write: function () {}}};"
                    + "JSON.stringify(require('oref0/lib/determine-basal/determine-basal')("
                    + glucoseStatus + ", {temp: 'absolute', duration: 0, rate: 0}, " + iobData + ", " + profile
                    + ", {ratio: 1}, " + mealData + ", require('oref0/lib/basal-set-temp'), true))";
            // The script's last value is the JSON.stringify result, so the evaluation yields the
            // JSON text.
            return (String) rhino.evaluateString(scope, script, "SmbAdapter", 1, null);
        } finally {
            // Pairs with enter on this thread, also when the evaluation throws.
            org.mozilla.javascript.Context.exit();
        }
    }

    private class AssetSourceProvider extends ModuleSourceProviderBase {
        @Override
        protected ModuleSource loadFromPrivilegedLocations(String moduleId, Object validator) throws IOException {
            // For example, the id oref0/lib/basal-set-temp becomes
            // asset:/oref0/lib/basal-set-temp.
            return loadFromUri(ASSETS.resolve(moduleId), ASSETS, validator);
        }

        @Override
        protected ModuleSource loadFromUri(URI uri, URI base, Object validator) throws IOException {
            try {
                // Drops the path's leading slash and appends .js, so /oref0/lib/basal-set-temp
                // opens oref0/lib/basal-set-temp.js in the assets.
                return new ModuleSource(new InputStreamReader(contentContext.getAssets().open(uri.getPath().substring(1) + ".js"),
                        StandardCharsets.UTF_8), null, uri, base, validator);
            } catch (FileNotFoundException e) {
                // Returning null tells Rhino the module is not here, so require reports it as not
                // found instead of failing with an I/O error.
                return null;
            }
        }
    }
}
