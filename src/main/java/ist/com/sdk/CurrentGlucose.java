/*
 * Holds the result that the native calls in AlgorithmTools return: sensor currents, temperature,
 * glucose values in float and int forms, calibration and countdown data, and warning and error
 * states. It is a plain mutable bean with a getter and setter per field and no checks, so every
 * setter stores what it receives. The four state setters take raw ints and turn them into enum
 * constants through each enum's static lookup, so those getters return enums while their setters
 * accept ints. Numeric fields stay 0 and enum fields stay null until set.
 */
package ist.com.sdk;

public class CurrentGlucose {
    private int glucoseId;//日期编号
    /**
     * dayCount, hour and minute have no access modifier, so any class in ist.com.sdk can read or
     * write them directly without the setters; the other fields are private.
     */
    int dayCount;// day count
    int hour;// 小时
    int minute;// 分钟

    /**
     * The Iw/Ib pairs and Iw4 are stored independently; nothing here relates one to another, so
     * each must be set on its own.
     */
    private float Iw;//current
    private float Ib;//sensor base current
    private float Iw2;//current
    private float Ib2;//sensor base current
    private float Iw3;//current
    private float Ib3;//sensor base current

    private float T;//temperature
    private float BG;
    private int BGMG;//Blood Glucose
    private float BG_ADVICE;
    private int BGMG_ADVICE;

    /**
     * Glu and GluMG, like BG/BGMG and the other float-int pairs, are separate fields: setting one
     * never updates the other, so whoever fills the object must keep both consistent.
     */
    private float Glu;
    // Glu换算成mg/dL
    private int GluMG;
    private float GluFromMLCGM;
    // GluFromMLCGM换算成mg/dL
    private int GluMGFromMLCGM;
    //The number of BG updates
    private int BGCount;
    private int BGICount;

    /**
     * Stays null until setWarnCode runs, so callers of getWarnCode must handle null; the same
     * holds for errorCode, trend and calibrationStatus.
     */
    private WarnCode warnCode;// 告警编号

    private ErrorCode errorCode;// 错误编号

    private Trend trend; // 血糖变化趋势

    private CalibrationStatus calibrationStatus;// 校准类型

    /**
     * The three countdown parts are stored separately with no carry between them, so nothing here
     * turns 90 minutes into an hour and 30 minutes.
     */
    private int countdownDays;  //距离到期的天数
    private int countdownHours;     //距离到期的小时数
    private int countdownMinutes;   //距离到期的分钟数

    private int hypoglycemiaEarlyWarnMinutes;//低血糖预警时间，单位分钟
    private int hyperglycemiaEarlyWarnMinutes;//高血糖预警时间，单位分钟

    /**
     * Holds the array reference passed to setBytes, not a copy, so later changes to that array
     * show through getBytes.
     */
    private byte[] mBytes;  //当前数据包

    private float sensitivityCoefficient; //灵敏度系数

    private float Iw30IIR; //iir滤波电流 30分钟

    private float K_BASE; //基础K

    private float K_AUTO; //自动K值

    private float Glu_AI;
    private int GluMG_AI;

    private int algorithm; // 算法类型

    private float SD_GLU;


    private float Iw4;//current
    private float Iw48IIR; //iir滤波电流 48小时
    private float Iw48base;

    /**
     * Null is accepted and stored; getBytes then returns null.
     */
    public void setBytes(byte[] mBytes) {
        this.mBytes = mBytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }


    public float getIw4() {
        return Iw4;
    }

    public void setIw4(float Iw4) {
        this.Iw4 = Iw4;
    }

    public float getIw30IIR() {
        return Iw30IIR;
    }

    /**
     * Java names are case-sensitive, so the parameter iw30IIR does not shadow the field Iw30IIR
     * and the plain assignment writes the field; renaming the parameter to match the field exactly
     * would make this a self-assignment. The K_BASE, K_AUTO, Iw48IIR, Iw48base, GluFromMLCGM,
     * GluMGFromMLCGM, Glu_AI and GluMG_AI setters use the same pattern.
     */
    public void setIw30IIR(float iw30IIR) {
        Iw30IIR = iw30IIR;
    }

    public float getK_BASE() {
        return K_BASE;
    }

    public void setK_BASE(float k_base) {
        K_BASE = k_base;
    }

    public float getK_AUTO() {
        return K_AUTO;
    }

    public void setK_AUTO(float k_auto) {
        K_AUTO = k_auto;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public float getSensitivityCoefficient() {
        return sensitivityCoefficient;
    }

    public void setSensitivityCoefficient(float sensitivityCoefficient) {
        this.sensitivityCoefficient = sensitivityCoefficient;
    }

    public float getIw48IIR() {
        return Iw48IIR;
    }

    public void setIw48IIR(float iw48IIR) {
        Iw48IIR = iw48IIR;
    }

    public float getIw48base() {
        return Iw48base;
    }

    public void setIw48base(float iw48base) {
        Iw48base = iw48base;
    }


    public int getGlucoseId() {
        return glucoseId;
    }

    public void setGlucoseId(int glucoseId) {
        this.glucoseId = glucoseId;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public float getIw() {
        return Iw;
    }

    public void setIw(float iw) {
        this.Iw = iw;
    }

    public float getIb() {
        return Ib;
    }

    public void setIb(float ib) {
        this.Ib = ib;
    }

    public void setIw2(float iw2) {
        this.Iw2 = iw2;
    }

    public float getIw2() {
        return this.Iw2;
    }

    public void setIw3(float iw3) {
        this.Iw3 = iw3;
    }

    public float getIw3() {
        return this.Iw3;
    }

    public void setIb2(float ib2) {
        this.Ib2 = ib2;
    }

    public float getIb2() {
        return this.Ib2;
    }

    public void setIb3(float ib3) {
        this.Ib3 = ib3;
    }

    public float getIb3() {
        return this.Ib3;
    }

    public float getT() {
        return T;
    }

    public void setT(float t) {
        this.T = t;
    }

    public float getBG() {
        return BG;
    }

    public void setBG(float BG) {
        this.BG = BG;
    }

    public int getBGMG() {
        return BGMG;
    }

    public void setBGMG(int BGMG) {
        this.BGMG = BGMG;
    }

    public float getBG_ADVICE() {
        return BG_ADVICE;
    }

    public void setBG_ADVICE(float BG_ADVICE) {
        this.BG_ADVICE = BG_ADVICE;
    }

    public int getBGMG_ADVICE() {
        return BGMG_ADVICE;
    }

    public void setBGMG_ADVICE(int BGMG_ADVICE) {
        this.BGMG_ADVICE = BGMG_ADVICE;
    }

    public float getGlu() {
        return Glu;
    }

    public void setGlu(float glu) {
        this.Glu = glu;
    }

    public int getGluMG() {
        return GluMG;
    }

    public void setGluMG(int gluMG) {
        this.GluMG = gluMG;
    }

    public int getBGCount() {
        return BGCount;
    }

    public void setBGCount(int BGCount) {
        this.BGCount = BGCount;
    }

    public int getBGICount() {
        return BGICount;
    }

    public void setBGICount(int BGICount) {
        this.BGICount = BGICount;
    }

    public WarnCode getWarnCode() {
        return warnCode;
    }

    /**
     * Replaces any previous warnCode with the constant WarnCode.getWarnCode returns for this int;
     * there is no setter taking a WarnCode directly.
     */
    public void setWarnCode(int warnCode) {
        this.warnCode = WarnCode.getWarnCode(warnCode);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Unrecognized ids fall back to ERROR_NONE: setErrorCode(3) stores ERROR_NONE because no
     * constant has id 3, while setErrorCode(0x0b) stores ERROR_NOISE. An unknown code therefore
     * reads back the same as no error.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = ErrorCode.getErrorCode(errorCode);
    }

    public Trend getTrend() {
        return trend;
    }

    /**
     * Like setWarnCode, this converts the raw int through the enum's lookup, and the getter
     * returns the converted Trend rather than the int.
     */
    public void setTrend(int trend) {
        this.trend = Trend.getTrend(trend);
    }

    public CalibrationStatus getCalibrationStatus() {
        return calibrationStatus;
    }

    /**
     * Stores whatever CalibrationStatus.getCalibrationStatus returns; as with the other three
     * state setters, the original int is not kept anywhere in the object.
     */
    public void setCalibrationStatus(int calibrationStatus) {
        this.calibrationStatus = CalibrationStatus.getCalibrationStatus(calibrationStatus);
    }

    public int getCountdownDays() {
        return countdownDays;
    }

    public void setCountdownDays(int countdownDays) {
        this.countdownDays = countdownDays;
    }

    public int getCountdownHours() {
        return countdownHours;
    }

    public void setCountdownHours(int countdownHours) {
        this.countdownHours = countdownHours;
    }

    public int getCountdownMinutes() {
        return countdownMinutes;
    }

    public void setCountdownMinutes(int countdownMinutes) {
        this.countdownMinutes = countdownMinutes;
    }

    public int getHypoglycemiaEarlyWarnMinutes() {
        return hypoglycemiaEarlyWarnMinutes;
    }

    public void setHypoglycemiaEarlyWarnMinutes(int hypoglycemiaEarlyWarnMinutes) {
        this.hypoglycemiaEarlyWarnMinutes = hypoglycemiaEarlyWarnMinutes;
    }

    public int getHyperglycemiaEarlyWarnMinutes() {
        return hyperglycemiaEarlyWarnMinutes;
    }

    public void setHyperglycemiaEarlyWarnMinutes(int hyperglycemiaEarlyWarnMinutes) {
        this.hyperglycemiaEarlyWarnMinutes = hyperglycemiaEarlyWarnMinutes;
    }

    public float getGluFromMLCGM() {
        return GluFromMLCGM;
    }

    public void setGluFromMLCGM(float gluFromMLCGM) {
        GluFromMLCGM = gluFromMLCGM;
    }

    public int getGluMGFromMLCGM() {
        return GluMGFromMLCGM;
    }

    public void setGluMGFromMLCGM(int gluMGFromMLCGM) {
        GluMGFromMLCGM = gluMGFromMLCGM;
    }

    public float getSD_GLU() {
        return SD_GLU;
    }

    public void setSD_GLU(float SD_GLU) {
        this.SD_GLU = SD_GLU;
    }

    public float getGlu_AI() {
        return Glu_AI;
    }

    public void setGlu_AI(float glu_AI) {
        Glu_AI = glu_AI;
    }

    public int getGluMG_AI() {
        return GluMG_AI;
    }

    public void setGluMG_AI(int gluMG_AI) {
        GluMG_AI = gluMG_AI;
    }

    /**
     * Builds a single-line dump for logging that leaves out mBytes, Iw30IIR, Iw48IIR and Iw48base,
     * so those never appear in the text; the four enum fields print through their own toString, or
     * as null when unset.
     */
    @Override
    public String toString() {
        return "CurrentGlucose{" +
                "glucoseId=" + glucoseId +
                ", dayCount=" + dayCount +
                ", hour=" + hour +
                ", minute=" + minute +
                ", Iw=" + Iw +
                ", Ib=" + Ib +
                ", Iw2=" + Iw2 +
                ", Ib2=" + Ib2 +
                ", Iw3=" + Iw3 +
                ", Ib3=" + Ib3 +
                ", T=" + T +
                ", BG=" + BG +
                ", BGMG=" + BGMG +
                ", BG_ADVICE=" + BG_ADVICE +
                ", BGMG_ADVICE=" + BGMG_ADVICE +
                ", Glu=" + Glu +
                ", GluMG=" + GluMG +
                ", GluFromMLCGM=" + GluFromMLCGM +
                ", GluMGFromMLCGM=" + GluMGFromMLCGM +
                ", BGCount=" + BGCount +
                ", BGICount=" + BGICount +
                ", warnCode=" + warnCode +
                ", errorCode=" + errorCode +
                ", trend=" + trend +
                ", calibrationStatus=" + calibrationStatus +
                ", hypoglycemiaEarlyWarnMinutes=" + hypoglycemiaEarlyWarnMinutes +
                ", hyperglycemiaEarlyWarnMinutes=" + hyperglycemiaEarlyWarnMinutes +
                ", countdownDays=" + countdownDays +
                ", countdownHours=" + countdownHours +
                ", countdownMinutes=" + countdownMinutes +
                ", sensitivityCoefficient =" + sensitivityCoefficient +
                ", Iw4 =" + Iw4 +
                ", SD_GLU=" + SD_GLU +
                ", K_BASE=" + K_BASE +
                ", K_AUTO=" + K_AUTO +
                ", Glu_AI=" + Glu_AI +
                ", GluMG_AI=" + GluMG_AI +
                ", algorithm=" + algorithm +
                '}';
    }
}
