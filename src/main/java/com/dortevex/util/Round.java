package com.dortevex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Round {
    /**
     * Rounds to the nearest multiple of step, halves away from zero: 1.25 with step 0.1 gives 1.3.
     */
    public static double roundTo(double x, double step) {
        return BigDecimal.valueOf(x).divide(BigDecimal.valueOf(step)).setScale(0, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(step)).doubleValue();
    }
}
