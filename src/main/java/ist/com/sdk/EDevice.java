package ist.com.sdk;

/**
 * The transmitter models, each with the GATT message type ProtocolTools routes on. A transmitter's
 * name starts with its model, e.g. "CT3_PLUS0001" is a CT3_PLUS and "CT3A00000001" a CT3.
 */
public enum EDevice {
    CT2(EGattMessage.CT2),
    CT2_5(EGattMessage.CT2_5),
    CT3(EGattMessage.CT3),
    CT3_PLUS(EGattMessage.CT3_PLUS),
    CT3_YUWELL(EGattMessage.CT3_YUWELL),
    CT3_ULTRASONIC(EGattMessage.CT3_ULTRASONIC),
    CT4(EGattMessage.CT4);

    private final EGattMessage eGattMessage;

    EDevice(EGattMessage eGattMessage) {
        this.eGattMessage = eGattMessage;
    }

    public EGattMessage geteGattMessage() {
        return eGattMessage;
    }

    /**
     * The model whose name is the longest start of the given name; null for a name that starts
     * with none, or for no name.
     */
    public static EDevice getEnumDevice(String name) {
        EDevice found = null;
        for (EDevice device : EDevice.values()) {
            if (name != null && name.startsWith(device.name())
                    && (found == null || device.name().length() > found.name().length())) {
                found = device;
            }
        }
        return found;
    }
}
