/*
 * Gives access to a native algorithm library through one lazily created shared instance; the
 * library loads when this class initializes, before any native method can run.
 */
package ist.com.sdk;

public class AlgorithmTools {
    static {
        System.loadLibrary("algorithm-jni");
    }

    private AlgorithmTools() {
    }

    public static AlgorithmTools getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance {
        private static final AlgorithmTools INSTANCE = new AlgorithmTools();
    }

    public native CurrentGlucose algorithmGlucose(HistoryData historyData);

    public native CurrentGlucose algorithmLatestGlucose(LatestData latestData);

    public native SDKVersion getVersion();

    public native KRDecodeData decodeCT(char []arr);
}
