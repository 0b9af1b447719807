package ist.com.sdk;

/**
 * The sensitivity K and the offset R decoded from a sensor code by AlgorithmTools.decodeCT.
 */
public class KRDecodeData {
    private float K;
    private float R;

    public KRDecodeData(float k, float r) {
        K = k;
        R = r;
    }

    public float getK() {
        return K;
    }

    public float getR() {
        return R;
    }
}
