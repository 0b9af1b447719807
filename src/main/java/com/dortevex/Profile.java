package com.dortevex;

/**
 * The insulin profile the loop calculations read.
 */
public class Profile {
    // Duration of insulin action in milliseconds (5 hours), read by IobCobCalculator as diaMs.
    public static double dia = 5 * 60 * 60 * 1000;
}
