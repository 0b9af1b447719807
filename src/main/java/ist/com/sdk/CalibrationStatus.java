/*
 * Lists five calibration states, each tied to an id from 0 to 4, and maps an id back to its state.
 */
package ist.com.sdk;

/**
 * 校准状态
 *
 */
public enum CalibrationStatus {
    CALIBRATION_NOT(0),// 无需校准
    CALIBRATION_CAN(1),// 可校准
    CALIBRATION_HOPE(2),// 期望校准
    CALIBRATION_INIT(3),// 首次校准
    CALIBRATION_MUST(4);// 强制校准

    private int statusId;

    CalibrationStatus(int statusID) {
        statusId = statusID;
    }

    public int getStatusId() {
        return statusId;
    }

    /**
     * Unlisted ids return CALIBRATION_NOT, never null.
     */
    public static CalibrationStatus getCalibrationStatus(int id) {
        // Ids are distinct, so the first match is the only one; e.g. 4 gives CALIBRATION_MUST,
        // while 7 falls through the loop.
        for (CalibrationStatus status : CalibrationStatus.values()) {
            if (id == status.getStatusId()) {
                return status;
            }
        }
        return CALIBRATION_NOT;
    }
}
