package com.zalrivex.blesdklibrary.models.callRequestModel;

/** A calibration: the blood glucose value and its unit (1: mmol/L). */
public class CalibrationModel {
    private int unit;
    private double calibrationValue;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getCalibrationValue() {
        return calibrationValue;
    }

    public void setCalibrationValue(double calibrationValue) {
        this.calibrationValue = calibrationValue;
    }
}
