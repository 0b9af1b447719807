package com.dortevex.loop;

/**
 * All of these are static final primitives that the compiler inlines, so any class that reads one
 * must be rebuilt after a value changes.
 */
public class SMBDefaults {

    public static final boolean A52_risk_enable = false;

    public static final boolean sensitivity_raises_target = true;

    public static final boolean resistance_lowers_target = false;


    public static final int remainingCarbsCap = 90;          // default to 90g max for remainingCarbs

    /**
     * High Temp Target Raises Sensitivity & Low Temp Target Lowers Sensitivity
     * Defaults are false for both
     */
    public static final boolean high_temptarget_raises_sensitivity = false;
    public static final boolean low_temptarget_lowers_sensitivity = false;

    public static final int maxCOB = 120;

    public static final int maxSMBBasalMinutes = 30;
    public static final int maxUAMSMBBasalMinutes = 30;


    public static final double min_5m_carbimpact = 8.0;

    public static final int half_basal_exercise_target = 160;

    public static final boolean exercise_mode = false;


    public static final boolean adv_target_adjustments = false;

    public static final int SMBInterval = 3;

    public static final int carbsReqThreshold = 1;
}
