/*
 * Turns a transmitter reset response packet into a bind flag, an unbind type, a tips byte and the
 * packet length. The byte-array constructor fills these through setResponse, and the boolean
 * constructor sets them directly. The checked getters throw unless the stored length is at least
 * 14.
 */
package ist.com.sdk;

/**
 * 初始化单片机返回参数包
 *
 */
public class TransmitterReset {


    /**
     * Unbind type values; UNBIND_NONE means no unbind type applies, which is the case whenever the
     * transmitter is bound or the tips byte is not 0x22.
     */
    public static final int UNBIND_NONE = -1;
    public static final int UNBIND_OTHER = 0;
    public static final int UNBIND_CHARGE = 1;
    private boolean isBind;// 发射器是否绑定 true：已绑定，false：未绑定
    private int unbindType;// 发射器解绑类型，0:发射器内既无SN也无ID，1:发射器成功复位
    private byte transmitterTips;
    private int lengthResponse;

    /**
     * These defaults are replaced by setResponse; if parsing throws, the constructor throws too
     * and no object is returned.
     */
    public TransmitterReset(byte[] d) throws Exception {
        isBind = true;
        unbindType = UNBIND_NONE;
        setResponse(d);
    }

    /**
     * Length is set to 14 so the checked getters pass even though no packet was parsed.
     */
    public TransmitterReset(boolean response) throws Exception {
        this.isBind = response;
        unbindType = UNBIND_NONE;
        lengthResponse = 14;
        transmitterTips = 0;
    }

    public void setResponse(byte[] d) throws Exception {
        // Needs at least 14 bytes and header byte 0x11; a failure here throws before any field
        // changes.
        if (d == null || d.length < 14 || d[0] != 0x11) {
            throw new Exception("response data length error");
        }
        transmitterTips=d[12];
        // d[2] gives the bind state: 0 means unbound and 1 means bound. An unbound response with
        // tips 0x22 reads its type from d[8]; for example d[2]=0, d[12]=0x22 and d[8]=1 gives
        // UNBIND_CHARGE. Any other tips value gives UNBIND_NONE. When bound, unbindType keeps
        // whatever value it already had.
        if (d[2] == 0) {
            this.isBind = false;
            if (transmitterTips==0x22) {
                if (d[8] == 0) {
                    unbindType = UNBIND_OTHER;
                } else if (d[8] == 1) {
                    unbindType = UNBIND_CHARGE;
                } else {
                    throw new Exception("response data[8] is not 0 or 1");
                }
            }else {
                unbindType =UNBIND_NONE;
            }
        } else if (d[2] == 1) {
            this.isBind = true;
        } else {
            throw new Exception("response data[2] is not 0 or 1");
        }
        // The length is stored only after every check passes, so it reflects the last fully parsed
        // packet.
        lengthResponse = d.length;

    }

    /**
     * 返回发射器是否绑定
     *
     * @return true为绑定，false为解绑
     * @throws Exception
     */
    public boolean isBind() throws Exception {
        // Same length guard as the other checked getters.
        if (this.lengthResponse < 14) {
            throw new Exception("response error please check response");
        }
        return isBind;
    }

    /**
     * 获取发射器解绑类型，只有发射器解绑时才有解绑类型
     *
     * @return 0:发射器内既无SN也无ID，1:发射器成功复位
     * @throws Exception
     */
    public int getUnbindType() throws Exception {
        if (this.lengthResponse < 14) {
            throw new Exception("response error please check response");
        }
        return unbindType;
    }

    public byte getTransmitterTips() throws Exception {
        if (this.lengthResponse < 14) {
            throw new Exception("response error please check response");
        }
        return transmitterTips;
    }

    public int getLengthResponse() {
        return lengthResponse;
    }

    @Override
    public String toString() {
        return "TransmitterReset{" +
                "isBind=" + isBind +
                ", unbindType=" + unbindType +
                ", transmitterTips=" + transmitterTips +
                ", lengthResponse=" + lengthResponse +
                '}';
    }
}
