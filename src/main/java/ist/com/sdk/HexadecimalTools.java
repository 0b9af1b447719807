/*
 * Static helpers that convert between bytes and space-separated hex text, and split an int into
 * four little-endian bytes.
 */
package ist.com.sdk;

public class HexadecimalTools {
    public static final int hex_2 = 2;
    public static final int hex_8 = 8;
    public static final int hex_10 = 10;
    public static final int hex_16 = 16;

    private HexadecimalTools() {
        throw new UnsupportedOperationException("U can't instantiate FileTool");
    }

    /**
     * 16进制数据以空格分开转换成 byte[]
     */
    public static byte[] Strs16ToByteArray(String b1) {
        if (b1.trim().equals("")) {
            return new byte[0];
        }
        // Splitting on single spaces keeps empty tokens, which become 0x00: "0A  FF" yields {0x0A,
        // 0x00, 0xFF}; a null argument throws at trim.
        String[] b16 = b1.split(" ");
        byte[] b2 = new byte[b16.length];
        int i = 0;
        for (String string : b16) {
            b2[i++] = Str16ToByte(string);
        }
        return b2;
    }

    /**
     * 16进制转byte
     */
    public static byte Str16ToByte(String b) {
        // Empty tokens and tokens longer than two characters return 0x00 rather than failing.
        if (b.equals("") || b.length() > 2 || b.length() <= 0) {
            return 0x00;
        }
        char[] b16 = b.toCharArray();
        byte b2 = 0;
        byte d;
        // Each digit is shifted left by 4 times the number of digits after it: for "A5", A (10)
        // lands at 0xA0 and 5 at 0x05, giving 0xA5. Only 0-9 and uppercase A-F are recognized.
        for (int i = 1; i <= b16.length; i++) {
            d = ChartoByte(b16[i - 1]);
            b2 = (byte) (b2 | (d << (b16.length - i) * 4));
        }
        return b2;
    }

    public static String StringToHexStr(String str, int length) {
        return null;
    }

    /**
     * byte数组转换成 16进制数据以空格分开
     */
    public static String ByteArrayToStrs16(byte[] b) {
        StringBuilder b16 = new StringBuilder();
        for (byte b2 : b) {
            b16.append(" ").append(ByteToStr16(b2));
        }
        // Each byte is appended with a leading space, and substring(1) removes the first one, so
        // {0x0A, 0xFF} becomes "0A FF"; no bytes give "".
        return b16.length() == 0 ? "" : b16.substring(1).toUpperCase();
    }

    /**
     * int按照低位在前高位在后的顺序，转换成byte数组
     */
    public static byte[] intToByteArray(int res) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
        // No mask is needed on the top byte because the cast keeps only the low 8 bits; 0x12345678
        // becomes {0x78, 0x56, 0x34, 0x12}.
        targets[3] = (byte) (res >> 24);// 最高位
        return targets;
    }

    /**
     * byte转成16进制数
     */
    public static String ByteToStr16(byte b) {
        // Masking with 0xff avoids sign extension, so (byte)0xFF becomes 255 and "ff"; single
        // digits get a leading 0, and output is lowercase.
        int s = b & 0xff;
        if (Integer.toHexString(s).length() == 1) {
            return "0" + Integer.toHexString(s);
        } else {
            return Integer.toHexString(s);
        }
    }

    /**
     * 大写十六进制字符转换成对应的数值
     */
    private static byte ChartoByte(char b) {
        byte b2 = (byte) "0123456789ABCDEF".indexOf(b);
        return b2;
    }
}
