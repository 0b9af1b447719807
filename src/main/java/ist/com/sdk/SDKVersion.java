package ist.com.sdk;

/**
 * The version of the glucose algorithm, as AlgorithmTools.getVersion gives it.
 */
public class SDKVersion {
    private String version;

    public SDKVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
