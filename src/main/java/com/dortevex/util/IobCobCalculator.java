/*
 * Sums insulin-on-board and activity over a shared list of boluses at a chosen time, and builds a
 * 48-point forward series of these totals for SMB use. Each total is taken at the time rounded up
 * to the next whole minute, summed over valid boluses given before that time, then rounded by
 * IobTotal.round. The bolus list is state that addBolus appends to and every later calculation
 * reads. getGlucoseStatusData turns a list of glucose maps, whose first entry must be the newest
 * reading, into a current value plus short, medium and long per-5-minute deltas.
 */
package com.dortevex.util;

import android.util.Log;

import com.dortevex.Profile;
import com.dortevex.loop.GlucoseStatus;
import com.dortevex.loop.IobTotal;
import com.dortevex.model.Bolus;
import com.dortevex.model.GlucoseData;
import com.dortevex.model.Iob;
import com.dortevex.model.MealData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class IobCobCalculator {

    /**
     * The list constructor keeps the caller's list reference, so addBolus then appends to that
     * same list.
     */
    List<Bolus> boluses = new ArrayList<>();

    public IobCobCalculator() {

    }

    public IobCobCalculator(List<Bolus> boluses) {
        this.boluses = boluses;
    }

    public void addBolus(Bolus bolus) {
        boluses.add(bolus);
    }

    public static JSONArray convertToJSONArray(IobTotal[] total)
    {
        JSONArray jsonArray = new JSONArray();
        for(int i = 0;i<total.length;i++)
        {
            // Each total becomes one JSON element through determineBasalJson, in array order.
            jsonArray.put(total[i].determineBasalJson());
        }
        return jsonArray;
    }

    // 48 points, one every 5 minutes starting now
    public IobTotal[] calculateIobArrayForSMB() {
        long time = DateUtil.now();
        // 12 * 4 = 48 steps; the last one, i = 47, lies 235 minutes after now.
        int len = 12 * 4;
        IobTotal[] result = new IobTotal[len];
        for (int i = 0; i < len; i++) {
            long nextTime = time + (i * 5 * 60 * 1000);
            result[i] = calculateFromTreatmentsAndTemps(nextTime);
        }
        return result;
    }

    public IobTotal calculateFromTreatmentsAndTemps(long time) {

        // A time of 10:00:30 is evaluated as 10:01:00, so calls within the same minute give the
        // same total.
        long roundedTime = DateUtil.roundUpTime(time);

        IobTotal total = calculateIobFromBolusToTime(roundedTime);

        return total.round();
    }

    private IobTotal calculateIobFromBolusToTime(long time){
        IobTotal total = new IobTotal(time);
        double diaMs = Profile.dia;
        // 综合计算每次胰岛素量
        for (Bolus bolus : boluses) {
            // Only boluses strictly before the rounded time count; one stamped exactly at that
            // time is skipped.
            if (bolus.isValid() && (bolus.getTimestamp() < time)) {

                Iob iob = bolus.iobCalcForTreatment(time, diaMs);
                total.setIob(total.getIob()+iob.getIobContrib());
                total.setActivity(total.getActivity()+iob.getActivityContrib());

                // Tracks the newest positive-amount bolus among those counted, regardless of list
                // order.
                if (bolus.getAmount() > 0 && bolus.getTimestamp() > total.getLastBolusTime()) {
                    total.setLastBolusTime(bolus.getTimestamp());
                }

                // bolussnooze only counts boluses other than SMBs
                if (bolus.getType() != Bolus.Type.SMB) {
                    // the bolus is evaluated at twice the time elapsed since it was given
                    double bIOBfrac = 2;
                    long timeSinceTreatment = time - bolus.getTimestamp();
                    // Example: a non-SMB bolus given at T and evaluated at T+30 min adds its IOB
                    // as of T+60 min to bolussnooze.
                    long bTime = bolus.getTimestamp() + (long) (timeSinceTreatment * bIOBfrac);
                    Iob bIOB = bolus.iobCalcForTreatment(bTime, diaMs);
                    total.setBolussnooze(total.getBolussnooze()+ bIOB.getIobContrib());
                }
            }
        }
        total.plus(calculateIobToTimeFromExtendedBoluses(time));
        return total;
    }

     // extended boluses contribute nothing; an empty total is returned
     private IobTotal calculateIobToTimeFromExtendedBoluses(long time){
        return new IobTotal(time);
    }

    public GlucoseStatus getGlucoseStatusData(List<Map<String, Object>> glucoseStatus) {
        int glucoseLen = glucoseStatus.size();
        if (glucoseLen == 0) {
            Log.d("LOOP","无数据 结束");
            return null;
        }
        // The first map's "time" must be a String in DateUtil's UTC pattern; any other form makes
        // the parse throw.
        long glucoseDataTime = DateUtil.dateStringToLong((String) glucoseStatus.get(0).get("time"));

        // Returns null if the newest reading is more than 7 minutes old.
        if (glucoseDataTime < DateUtil.now() - 7 * 60 * 1000) {
            Log.d("LOOP","数据过旧，结束");
            return null;
        }
        GlucoseData latestWithValue = GlucoseData.fromMap(glucoseStatus.get(0));
        long now_date = latestWithValue.getTime();
        if (glucoseLen == 1) {
            // With one reading, all three deltas are 0.
            return new GlucoseStatus(latestWithValue.getValue(), 0, 0, 0, 0, now_date).asRounded();
        }
        List<Double> match_deltas = new ArrayList<>();
        List<Double> long_deltas = new ArrayList<>();
        List<Double> medium_deltas = new ArrayList<>();
        List<Double> short_deltas = new ArrayList<>();
        match_deltas.add(Double.valueOf(latestWithValue.getValue()));
        for (int i = 1; i < glucoseLen; i++) {
            double value = (double) glucoseStatus.get(i).get("value");
            // Readings of 38 or below are skipped without ending the loop.
            if (value > 38) {
                GlucoseData older = GlucoseData.fromMap(glucoseStatus.get(i));
                double elapsed_minutes = (now_date - older.getTime()) / (60 * 1000.0);
                // Normalises the change to a 5-minute step: latest 120, older 110 ten minutes
                // earlier gives (10 / 10) * 5 = 5.
                double delta = (latestWithValue.getValue() - older.getValue()) / elapsed_minutes * 5;

                if (0 < elapsed_minutes && elapsed_minutes < 2.5) {
                    match_deltas.add(Double.valueOf(older.getValue()));
                    // Near-simultaneous readings are averaged into the latest value, and later
                    // deltas use that average: 100 and 104 make the latest 102.
                    latestWithValue.setValue(this.average(match_deltas));
                } else if (2.5 < elapsed_minutes && elapsed_minutes < 17.5) {
                    // 5-15
                    medium_deltas.add(Double.valueOf(delta));
                    // A 5-minute reading counts in both the short and medium lists; an elapsed
                    // time of exactly 2.5, 17.5 or 42.5 minutes, or zero or negative, hits the
                    // else branch and ends the loop.
                    if (2.5 < elapsed_minutes && elapsed_minutes < 7.5) {
                        // 5 mins
                        short_deltas.add(Double.valueOf(delta));
                    }
                } else if (17.5 < elapsed_minutes && elapsed_minutes < 42.5) {
                    long_deltas.add(Double.valueOf(delta));
                } else {
                    // stop at the first reading outside every window
                    break;
                }
            }
        }

        double medium_average = this.average(medium_deltas);
        double long_average = this.average(long_deltas);

        double short_average;
        if (short_deltas.isEmpty()) {
            // With no 5-minute reading, the short delta falls back to the medium one.
            short_average = medium_average;
        } else
            short_average = this.average(short_deltas);

        return new GlucoseStatus(latestWithValue.getValue(), 0, short_average, medium_average, long_average, now_date).asRounded();
    }

    public double average(List<Double> array) {
        int len = array.size();
        // An empty list gives 0, so a window with no readings reports a delta of 0.
        if (len == 0) {
            return 0;
        }
        double sum = 0;
        for (double value : array) {
            sum += value;
        }
        return sum / array.size();
    }

    public MealData getMealDataWithWaitingForCalculationFinish(long lastCarbTime){
        MealData mealData = new MealData();

        // Does no calculation: carbs are fixed at 200 and the given time is stored as the last
        // bolus time.
        mealData.setCarbs(200);

        mealData.setLastBolusTime(lastCarbTime);
        return mealData;
    }
}
