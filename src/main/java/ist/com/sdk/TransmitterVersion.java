/*
 * Decodes a version byte array whose first byte selects the layout. 0x01 reads a year from two
 * bytes plus month and day, 0x03 reads a four-digit year plus month and day, and 0x20 reads a
 * five-character version string. An unmatched header or length leaves the fields at 0 or null.
 */
package ist.com.sdk;

/**
 * 发射器,蓝牙版本
 *
 */
public class TransmitterVersion {
    private byte versionTop;
    private String version;
    private int year;
    private int month;
    private int day;


    public TransmitterVersion(byte[] ver) {
        // For null or empty input, versionTop stays 0 and every field keeps its default.
        if (ver == null || ver.length <= 0) {
            return;
        }
        versionTop = ver[0];
        switch (versionTop) {
            case 0x01:
                if (ver.length == 5) {
                    // Bytes are masked with 0xff to read them as unsigned; year bytes 3 and 4 give
                    // 3*100+4 = 304.
                    year = (ver[1] & 0xff) * 100 + (ver[2] & 0xff);
                    month = (ver[3] & 0xff);
                    day = (ver[4] & 0xff);
                } else if (ver.length == 6) {
                    year = (ver[1] & 0xff) * 100 + (ver[2] & 0xff);
                    month = (ver[3] & 0xff);
                    day = (ver[4] & 0xff);
                }
                break;

            case 0x03:
                if (ver.length == 7) {
                    // Each of the four year bytes is weighted as one decimal digit, so bytes 1, 2,
                    // 3, 4 give 1234.
                    year = (ver[1] & 0xff) * 1000 + (ver[2] & 0xff) * 100 + (ver[3] & 0xff) * 10 + (ver[4] & 0xff);
                    month = (ver[5] & 0xff);
                    day = (ver[6] & 0xff);
                }
                break;

            case 0x20:
                if (ver.length == 6) {
                    // Skips the header byte and decodes the next five bytes with the platform
                    // default charset.
                    byte[] newByte = new byte[5];
                    System.arraycopy(ver, 1, newByte, 0, 5);
                    version = new String(newByte);
                }
                break;
        }

    }

    public byte getVersionTop() {
        return versionTop;
    }

    public String getVersion() {
        return version;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        return "TransmitterVersion{" +
                "versionTop=" + HexadecimalTools.ByteToStr16(versionTop) +
                ", version='" + version + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                '}';
    }
}
