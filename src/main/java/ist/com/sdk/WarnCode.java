/*
 * Maps integer alarm ids to warning constants. getWarnCode returns the first constant whose id
 * matches and otherwise WARN_NONE, so an unknown id cannot be told apart from 0. setWarnId changes
 * the shared constant for all later lookups.
 */
package ist.com.sdk;

/**
 * 血糖警报
 *
 */
public enum WarnCode {
    WARN_NONE(0),// 无异常警报
    WARN_ABRUPT(300),// 血糖突变警报
    WARN_TREND_UNSTABLE(303),// 血糖趋势不稳警报
    WARN_HYPOGLYCEMIA(2),// 低血糖预警
    WARN_HYPERGLYCEMIA(3);// 高血糖预警

    private int warnId;

    WarnCode(int warnID) {
        warnId = warnID;
    }

    public int getWarnId() {
        return warnId;
    }

    public void setWarnId(int warnId) {
        this.warnId = warnId;
    }

    public static WarnCode getWarnCode(int id) {
        for (WarnCode code : WarnCode.values()) {
            if (id == code.getWarnId()) {
                return code;
            }
        }
        return WARN_NONE;
    }

    @Override
    public String toString() {
        return "WarnCode{" +
                "warnId=" + warnId +
                '}';
    }
}
