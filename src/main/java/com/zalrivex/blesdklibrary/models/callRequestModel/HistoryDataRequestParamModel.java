package com.zalrivex.blesdklibrary.models.callRequestModel;

/** A range of history records, by the time offsets of the first and the last. */
public class HistoryDataRequestParamModel {
    private int startRow;
    private int endRow;

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }
}
