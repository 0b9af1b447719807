/*
 * Maps numeric error and info ids from the algorithm to named constants; getErrorCode scans every
 * constant and returns the one whose id matches.
 */
package ist.com.sdk;

public enum ErrorCode {
    /**
     * The ids are unique but not contiguous, so gaps such as 3, 9 and 0x0a have no constant.
     */
    ERROR_NONE(0x0000000), // 正常
    ERROR_DATA(0x0000001), // 数据错误
    ERROR_ALGORITHM_DATA(0x0000002), // 算法数据错误
    INFO_COMPLETE_INIT(0x0000004), // 算法初始化
    INFO_COMPLETE_END(0x0000005), // 算法初始化结束
    ERROR_CURRENT_ABNORMAL_CONTINUOUS_INIT(0x0000006), // 算法初始化电流异常
    ERROR_CURRENT_ABNORMAL_CONTINUOUS_INIT_RECOVERY(0x0000007), // 算法初始化电流异常恢复
    ERROR_CURRENT_ABNORMAL_CONTINUOUS_INIT_END(0x0000008), // 初始化电流异常结束
    ERROR_CURRENT_LARGE(0x0000066), // 电流过大
    ERROR_CURRENT_SMALL(0x0000067), // 电流过小
    ERROR_T(0x0000068), // 温度异常
    ERROR_RECOVERY(0x0000069), // 从异常中恢复
    ERROR_RESTART(0x00000CB), // 需要重新初始化算法
    ERROR_CONTINUE_ABRUPT(0x000012D), // 数据连续性中断
    ERROR_SENSITIVITY_LOW(0x000012E), // 灵敏度低
    ERROR_NOISE(0x000000b), // 传感器进水或噪声大
    ERROR_SENSITIVITY_ATTENUATION(0x000000c), // 灵敏系统衰减
    ERROR_TAKE_OFF(0x000000d), // 传感器脱落
    ERROR_BREAKAGE(0x000000e), // 传感器磨损或断裂
    ERROR_TOUCH(0x000000f), // 传感器接触问题
    ERROR_FLOODING_WATER(0x0000010); // 传感器浸水了

    private int errorId;

    ErrorCode(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    /**
     * A linear scan over values(); any id without a constant returns ERROR_NONE, so
     * getErrorCode(3) and getErrorCode(0) both give ERROR_NONE.
     */
    public static ErrorCode getErrorCode(int errorCode) {
        for (ErrorCode value : ErrorCode.values()) {
            if (errorCode == value.getErrorId()) {
                return value;
            }
        }
        return ERROR_NONE;
    }

    /**
     * Shows only the id in decimal, not the constant's name: ERROR_NOISE prints as
     * ErrorCode{errorId=11}.
     */
    @Override
    public String toString() {
        return "ErrorCode{" +
                "errorId=" + errorId +
                '}';
    }

}
