/*
 * Maps integer trend codes to trend constants. getTrend scans the constants in declaration order
 * and returns TREND_NONE when no id matches. setTrendId changes the id on the single shared
 * constant, so every later getTrend lookup uses the new value.
 */
package ist.com.sdk;

/**
 * 趋势代码
 *
 */
public enum Trend {
    TREND_RISE_FAST(2),// 快速上升
    TREND_RISE_SLOW(1),// 缓慢上升
    TREND_STEADY(0),// 平稳
    TREND_DROP_SLOW(-1),// 缓慢下降
    TREND_DROP_FAST(-2),// 快速下降
    TREND_DROP_FAST_LOW(-3),// 快速下降（低值）
    TREND_NONE(10);

    private int trendId;

    Trend(int trendID) {
        trendId = trendID;
    }

    public int getTrendId() {
        return trendId;
    }

    public void setTrendId(int trendId) {
        this.trendId = trendId;
    }

    /**
     * For example, getTrend(-2) returns TREND_DROP_FAST and getTrend(5) returns TREND_NONE.
     */
    public static Trend getTrend(int id) {
        for (Trend trend : Trend.values()) {
            if (id == trend.getTrendId()) {
                return trend;
            }
        }
        return TREND_NONE;
    }

    @Override
    public String toString() {
        return "Trend{" +
                "trendId=" + trendId +
                '}';
    }
}
