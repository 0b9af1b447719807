/*
 * Builds the byte commands sent to sensor transmitters and turns their replies into flags, status
 * numbers and glucose objects. Methods come in request/response pairs per opcode, named with _CT3,
 * _CT2_5 or no suffix; the _CT3 request builders add no trailer, while most _CT2_5 and unsuffixed
 * frames end with a one-byte sum of all earlier bytes, made by ReceiveSum and checked by isLegal.
 * Multi-byte counters go low byte first in the _CT3 and _CT2_5 builders and high byte first in the
 * unsuffixed ones. Builders return a new array on each call, and parsers check the opcode, length
 * or checksum before reading any fields.
 */
package ist.com.sdk;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Has no fields: each method works only on its arguments and, for the date builders, the current
 * clock, so no method depends on another having run first.
 */
public class ProtocolToolsHolder {

    /**
     * 验证数据持有者
     */
    static ProtocolTools.Verify verifyHolder(byte[] bytes) {
        // Walks length-type-value records, where each length byte counts the type byte plus the
        // payload; a record of another type or length is skipped. Returns null when no record
        // with a length above 1 is seen.
        ByteBuffer src = ByteBuffer.wrap(bytes);
        ProtocolTools.Verify verify = null;
        try {
            // At least three bytes must remain (length, type and one more) before a record is
            // read, so a trailing one- or two-byte tail is ignored.
            while (src.remaining() > 2) {
                int len = src.get();//长度
                // The length byte is read signed, so 0x80..0xFF come out negative and stop the
                // walk just like 0 and 1; a stop before the first record leaves the result null.
                if (len <= 1) {
                    break;
                }
                if (verify == null) {
                    verify = new ProtocolTools.Verify();
                }
                int type = src.get();//类型
                // The next record starts len-1 bytes after the type byte. Example: a record at
                // offset 0 with len 5 has its type at 1, its payload at 2..5, and next = 2 + 5 - 1
                // = 6.
                int next = src.position() + len - 1;
                switch (type) {
                    case 1:
                        // A type-1 record is only read when it carries exactly one payload byte;
                        // for other lengths nothing is read and the repositioning below skips the
                        // payload.
                        if (len == 2) {
                            verify.setType(src.get());
                        }
                        break;
                    case 9:
                        byte[] data = new byte[len - 1];
                        src.get(data);
                        // Payloads of 10 or 12 bytes become the name and a 7-byte payload becomes
                        // the category; other sizes are consumed but dropped. The text is decoded
                        // with the platform default charset.
                        if (len == 11) {
                            verify.setName(new String(data));
                        } else if (len == 13) {
                            verify.setName(new String(data));
                        } else if (len == 8) {
                            verify.setCategory(new String(data));
                        }
                        break;
                    // A type byte of 0xFF reads as -1 here; with len 5 the payload is three
                    // category bytes followed by one flag byte, where only the value 1 sets bound
                    // to true.
                    case -1:
                        if (len == 5) {
                            byte[] category = new byte[len - 2];
                            src.get(category);
                            verify.setCategory(new String(category));
                            verify.setBound((src.get() == 1));
                        }
                        break;
                }
                // Jumping to next makes the walk independent of how many bytes a case consumed; a
                // length that points past the end makes position() throw, which the catch turns
                // into null.
                src.position(next);

            }
        } catch (Exception e) {
            // Any failure while walking, such as a record cut short, discards the partly filled
            // object so callers only ever see null or a result built from the whole walk.
            e.printStackTrace();
            verify = null;
        }
        return verify;
    }

    //region Common method

    /**
     * 校验和
     */
    private static byte ReceiveSum(byte[] array, int startIndex, int endIndex) {
        // Adds unsigned byte values over the inclusive range startIndex..endIndex and keeps only
        // the low 8 bits. Example: 0x05 + 0x55 + 0xAA = 260, which truncates to 0x04.
        int sum = 0;
        // A null array, or one too short to hold endIndex, yields a checksum of 0 rather than an
        // exception.
        if (array != null && array.length > endIndex) {
            for (int index = startIndex; index <= endIndex; index++) {
                sum += (array[index] & 0xFF);
            }
        }
        return (byte) sum;
    }

    /**
     * 校验数据完整性
     */
    private static boolean isLegal(byte[] frame) {
        // The last byte must equal the sum of every byte before it. A null frame throws
        // NullPointerException and an empty one throws ArrayIndexOutOfBoundsException; callers
        // that need false instead wrap this call in try/catch. A one-byte frame sums an empty
        // range, so it passes only when that byte is 0.
        return frame[frame.length - 1] == ReceiveSum(frame, 0, frame.length - 2);
    }

    /**
     * 机制握手请求
     */
    static byte[] handshakeRequest(String sn) {
        if (sn != null) {
            // The serial is encoded with the platform default charset, so the frame length follows
            // the encoded byte count, not the character count.
            byte[] snBytes = sn.getBytes();
            // Two extra slots hold the leading 'H' and the trailing checksum.
            ByteBuffer buffer = ByteBuffer.wrap(new byte[snBytes.length + 2]);
            buffer.put((byte) 'H');
            buffer.put(snBytes);
            // The sum covers indices 0..snBytes.length, which is the 'H' plus the serial. Example:
            // serial "AB" gives 72 + 65 + 66 = 203, so the frame ends with 0xCB.
            buffer.put(ReceiveSum(buffer.array(), 0, snBytes.length));
            return buffer.array();
        }
        return null;
    }
    //endregion

    //region 3代发射器操作
    static byte[] setDateRequest_CT3() {
        // The clock is read in the default time zone of the JVM; the fields are read one at a time
        // from the same Calendar snapshot, so they stay consistent with each other.
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to send 1..12.
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        int second = instance.get(Calendar.SECOND);
        byte[] bytes = new byte[7];
        bytes[0] = 3;
        // The year is sent as an offset from 1900 in one unsigned byte, which covers years up to
        // 1900 + 255.
        bytes[1] = (byte) ((year - 1900) & 0xFF);
        bytes[2] = (byte) (month & 0xFF);
        bytes[3] = (byte) (day & 0xFF);
        bytes[4] = (byte) (hour & 0xFF);
        bytes[5] = (byte) (minute & 0xFF);
        bytes[6] = (byte) (second & 0xFF);
        return bytes;
    }

    static TransmitterReset resetResponse_CT3_2(byte[] response) throws Exception {
        // The length check guarantees index 2 exists before the flag byte is read.
        if (response != null && response.length > 2) {
            if (response[0] == 17) {
                // Any nonzero byte 2 gives a true flag; the boolean resetResponse_CT3 below treats
                // the opposite case, byte 2 equal to 0, as success.
                return new TransmitterReset(response[2] != 0);
            }
        }
        // Unlike the boolean response parsers, this one signals a wrong opcode, a null reply or a
        // short reply by throwing.
        throw new Exception("data response error");
    }

    static byte[] getTransmitterVersionRequest_CT3() {
        return new byte[]{1};
    }

    static TransmitterVersion getTransmitterVersionResponse_CT3(byte[] response) {
        // The reply must be exactly six bytes and start with the same opcode 1 that the request
        // sent.
        if (response != null && response.length == 6 && response[0] == 1) {
            return new TransmitterVersion(response);
        }
        return null;
    }

    static byte[] getGlucoseByTransmitterRequest_CT3(int index) {
        byte[] bytes = new byte[3];
        bytes[0] = 12;
        // The index goes low byte first. Example: index 300 (0x012C) becomes 12, 0x2C, 0x01;
        // indexes above 0xFFFF lose their upper bits.
        bytes[1] = (byte) (index & 0xFF);
        bytes[2] = (byte) ((index >> 8) & 0xFF);
        return bytes;
    }

    static byte[] pullGlucoseRequest_CT3(int cur) {
        // Same low-byte-first layout as the index request, but with opcode 8.
        return new byte[]{8, (byte) (cur & 0xFF), (byte) ((cur >> 8) & 0xFF)};
    }

    static byte[] inputKAndR_CT3(float k, float r) {
        byte[] bytes = new byte[5];
        // The cast truncates toward zero, so the integer part and the fraction below are both cut,
        // not rounded.
        int intK = (int) k;
        int intR = (int) r;
        bytes[0] = 11;
        bytes[1] = (byte) (intK & 0xFF);
        // Only one decimal digit of the fraction is kept. Example: k = 1.25 gives bytes 1 and 2,
        // since 0.25 * 10 = 2.5 truncates to 2.
        bytes[2] = (byte) ((int) ((k - intK) * 10) & 0xFF);
        bytes[3] = (byte) (intR & 0xFF);
        bytes[4] = (byte) ((int) ((r - intR) * 10) & 0xFF);
        return bytes;
    }

    static boolean inputKAndRResponse_CT3(byte[] response) {
        boolean result = false;
        try {
            // A null or empty reply throws inside the try and ends as false; only the opcode is
            // checked, not the length or any checksum.
            if (response[0] == 11) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    static byte[] inputBGMGRequest_CT3(int bg) {
        BigDecimal b1 = BigDecimal.valueOf(bg);
        BigDecimal b2 = BigDecimal.valueOf(18);
        // The value is divided by 18 and rounded half-up to one decimal place, then split into
        // whole and tenths bytes. Example: bg 100 gives 5.555... rounded to 5.6, so bytes 5 and 6;
        // bg 180 gives 10.0, so bytes 10 and 0.
        BigDecimal divide = b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP);
        byte[] bytes = new byte[3];
        bytes[0] = 9;
        int val = divide.intValue();
        // Moving the point one place turns 5.6 into 56, and the remainder mod 10 picks out the
        // tenths digit 6.
        int dVal = divide.movePointRight(1).intValue() % 10;
        bytes[1] = (byte) (val & 0xFF);
        bytes[2] = (byte) (dVal & 0xFF);
        return bytes;
    }

    static boolean inputBGMGResponse_CT3(byte[] response) {
        boolean result = false;
        try {
            if (response[0] == 9) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    static boolean setDateResponse_CT3(byte[] response) {
        boolean result = false;
        try {
            // The reply to a date request (opcode 3) is accepted when it starts with 4.
            if (response[0] == 4) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    static boolean initResponse_CT3(byte[] response) {
        boolean result = false;
        try {
            if (response[0] == 6) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static byte[] initRequest_CT3() {
        return new byte[]{6};
    }

    static byte[] unBindRequest_CT3() {
        return new byte[]{10};
    }

    static boolean unBindResponse_CT3(byte[] response) {
        boolean result = false;
        try {
            if (response[0] == 10) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static byte[] resetRequest_CT3() {
        return new byte[]{17};
    }

    static boolean resetResponse_CT3(byte[] response) {
        boolean result = false;
        try {
            // Success needs opcode 17 and a zero byte 2; a two-byte reply throws on index 2 and is
            // caught as false.
            if (response[0] == 17 && response[2] == 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static byte[] lowPowerRequest_CT3() {
        return new byte[]{15};
    }

    static boolean lowPowerResponse_CT3(byte[] response) {
        boolean result = false;
        try {
            if (response[0] == 15) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static int checkResponseForTest_CT3(byte[] response) {
        // Returns 0 for any input, including null, without reading the reply.
        return 0;
    }

    static int checkResponse_CT3(byte[] response) {
        // Only the length is checked here; no checksum is tested before bytes 9 and 10 are read.
        if (response.length > 11) {
            // Byte 9 is the whole part and byte 10 the hundredths. Example: bytes 4 and 3 give
            // 4.03, which is below 4.05, so the method returns 1.
            float voltage = (float) ((response[9] & 0xFF) + (response[10] & 0xFF) * 0.01);
            if (voltage < 4.05) {
                return 1;
            }
            return 0;
        }
        // 255 marks a reply too short to read; 0 means the value is at or above the threshold.
        return 255;
    }

    static int checkResponse_CT3_2(byte[] response, float version) {
        if (response.length > 11) {
            float voltage = (float) ((response[9] & 0xFF) + (response[10] & 0xFF) * 0.01);
            if (voltage < 4.05) {
                return 1;
            }

            // Bytes 2 and 3 form a big-endian value scaled by 0.01; the mask keeps a negative byte
            // 2 from spreading its sign. Example: 0x01, 0x2C gives 300 * 0.01 = 3.0, so any
            // version above 3.0 makes the method return 3.
            voltage = ((response[2] << 8 & 0xFFFF) + (response[3] & 0xFF)) * 0.01f;

            // The version test only runs once the first value has passed, so a reply failing both
            // checks returns 1, not 3.
            if (voltage < version) {
                return 3;
            }
            return 0;
        }
        return 255;
    }

    static int checkResponse_CT3_A(byte[] response) {
        // Only the checksum is tested, so the reply must hold at least 11 bytes, or reading index
        // 10 throws out of this method.
        if (isLegal(response)) {
            float voltage = (float) ((response[9] & 0xFF) + (response[10] & 0xFF) * 0.01);
            // Same byte 9/byte 10 value as checkResponse_CT3, but with the lower threshold 3.9.
            if (voltage < 3.9) {
                return 1;
            }
            return 0;
        }
        return 255;
    }

    static int checkResponse_CT3_A_2(byte[] response, float version) {
        if (isLegal(response)) {
            float voltage = (float) ((response[9] & 0xFF) + (response[10] & 0xFF) * 0.01);
            if (voltage < 3.9) {
                return 1;
            }

            // Same big-endian bytes 2..3 comparison as checkResponse_CT3_2, reached only after the
            // 3.9 test has passed.
            voltage = ((response[2] << 8 & 0xFFFF) + (response[3] & 0xFF)) * 0.01f;

            if (voltage < version) {
                return 3;
            }
            return 0;
        }
        return 255;
    }

    static byte[] checkRequest_CT3() {
        return new byte[]{5};
    }

    static byte[] getTransmitterVersionRequest() {
        return new byte[]{3};
    }

    static TransmitterVersion getTransmitterVersionResponse(byte[] response) {
        // The unsuffixed version reply must be exactly seven bytes with opcode 3, one byte longer
        // than the _CT3 and _CT2_5 replies.
        if (response != null && response.length == 7 && response[0] == 3) {
            return new TransmitterVersion(response);
        }
        return null;
    }

    //endRegion

    //region 2.5代发射器操作

    /**
     * CT2_5的蓝牙握手请求
     */
    static byte[] handshakeRequest_CT2_5(String sn) {
        return new byte[]{6};
    }

    static boolean handshakeResponse(byte[] response) {
        // Accepts any reply whose last byte matches its sum; the opcode is not checked.
        return isLegal(response);
    }

    /**
     * CT3的蓝牙握手请求
     */
    static byte[] handshakeRequest_CT3(String sn) {
        return new byte[]{6};
    }

    static boolean handshakeResponse_CT3(byte[] response) {
        boolean result = false;
        try {
            if (response[0] == 6) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 调压请求
     */
    static byte[] modifyVoltageRequest(int voltage) {
        // Twelve bytes: opcode 0x15, the value in slot 1, zero padding, and a last slot that is
        // overwritten with the checksum below.
        byte[] bytes = new byte[]{0x15, (byte) 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x15};
        // Only the low 8 bits of the voltage argument are sent.
        bytes[1] = (byte) voltage;
        // The sum covers slots 0..10. Example: voltage 3 gives 0x15 + 3 = 24, so the frame ends
        // with 0x18.
        bytes[11] = ReceiveSum(bytes, 0, 10);
        return bytes;
    }

    /**
     * 调压响应
     */
    static int modifyVoltageResponse(byte[] response) {
        // The length test runs before isLegal, so null and one-byte replies return 0 without an
        // exception; success needs a valid checksum and byte 1 equal to 1.
        if (response != null && response.length > 1 && isLegal(response) && response[1] == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * 检查发射器
     */
    static byte[] checkRequest_CT2_5() {
        // Fixed frames of this shape end with the sum of the three bytes before them: 0x05 + 0x55
        // + 0xAA = 0x104, truncated to 0x04.
        return new byte[]{0x05,0x55,-86,0x04};
    }
    static byte[] checkRequest() {
        // Same shape with opcode 0x43: 0x43 + 0x55 + 0xAA = 0x142, truncated to 0x42.
        return new byte[]{0x43,0x55,-86,0x42};
    }

    /**
     * 检查电池、温度
     */
    static int checkResponse_CT2_5(byte[] response) {
        if (isLegal(response)) {
            // Same byte 9/byte 10 value as the _CT3 checks, compared against 2.97; as there, the
            // frame must hold at least 11 bytes.
            float voltage = (float) ((response[9] & 0xFF) + (response[10] & 0xFF) * 0.01);
            if (voltage < 2.97) {
                return 1;
            }
            return 0;
        }
        return 255;
    }

    static int checkResponse(byte[] response) {
        if (isLegal(response)) {
            int voltage = 0;
            // A valid frame of six bytes or fewer reports 0, since it has no byte 6 to read.
            if (response.length <= 6) {
                return 0;
            }
            float t = 0.0f;
            // When the top bit of byte 5 is set, the other seven bits are the whole part and half
            // a unit is added. Example: 0xA5 gives 165 - 128 = 37, so 37.5; 0x25 gives 37.
            if ((response[5] & 0x80) == 0x80) {
                t = ((response[5] - 0x80) & 0xFF) + 0.5f;
            } else {
                t = (response[5] & 0xFF);
            }
            // The temperature test runs first, so a reply that fails both tests returns 2, not 1.
            if (t >= 50) {
                return 2;
            }
            // Byte 6 is read unsigned, 0..255, and compared with the threshold 50.
            voltage = response[6] & 0xFF;
            if (voltage < 50) {
                return 1;
            }
            return 0;
        }
        return 255;
    }

    static int checkResponseForTest(byte[] response) {
        if (isLegal(response)) {
            int voltage = 0;
            if (response.length <= 6) {
                return 0;
            }
            float t = 0.0f;
            if ((response[5] & 0x80) == 0x80) {
                t = ((response[5] - 0x80) & 0xFF) + 0.5f;
            } else {
                t = (response[5] & 0xFF);
            }
            if (t >= 50) {
                return 2;
            }
            voltage = response[6] & 0xFF;
            // Same checks as checkResponse, but the byte 6 threshold is 1, so only a zero byte 6
            // returns 1.
            if (voltage < 1) {
                return 1;
            }
            return 0;
        }
        return 255;
    }

    static int checkResponseForTest_CT2_5(byte[] response) {
        // Only the checksum decides the result: 0 when valid, 255 otherwise.
        if (isLegal(response)) {
            return 0;
        }
        return 255;
    }

    /**
     * 初始化
     */
    static byte[] initRequest_CT2_5() {
        // Checksum trailer: 0x06 + 0x55 + 0xAA = 0x105, truncated to 0x05.
        return new byte[]{0x06,0x55,-86,0x05};
    }
    static byte[] initRequest() {
        return new byte[]{0x53,0x55,-86,0x52};
    }

    static boolean initResponse(byte[] response) {
        return isLegal(response);
    }

    static boolean initResponse_CT2_5(byte[] response) {
        boolean result = false;
        try {
            // The opcode is read before the checksum test, so a null or empty reply throws inside
            // the try and ends as false.
            if (response[0] == 6 && isLegal(response)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 低功耗操作
     */
    static byte[] lowPowerRequest_CT2_5() {
        // Checksum trailer: 0x0F + 0x55 + 0xAA = 0x114, truncated to 0x14? No: the frame ends with
        // 0x0E, because the sum 0x0F + 0x55 + 0xAA is 0x10E, truncated to 0x0E.
        return new byte[]{0x0F,0x55,-86,0x0E};
    }
    static byte[] lowPowerRequest() {
        return new byte[]{0x57,0x55,-86,0x56};
    }

    static boolean lowPowerResponse(byte[] response) {
        return isLegal(response);
    }

    /**
     * 解绑设备
     */
    static byte[] unBindRequest_CT2_5() {
        // Checksum trailer: 0x0A + 0x55 + 0xAA = 0x109, truncated to 0x09.
        return new byte[]{0x0A,0x55,-86,0x09};
    }
    static byte[] unBindRequest() {
        return new byte[]{0x58,0x55,-86,0x57};
    }

    static boolean unBindResponse(byte[] response) {
        // Any checksum-valid reply counts as success; a null or empty reply throws out of isLegal,
        // since this method has no try/catch.
        return isLegal(response);
    }

    static boolean unBindResponse_CT2_5(byte[] response) {
        boolean result = false;
        try {
            if (response[0] == 10 && isLegal(response)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取发射器固件信息
     */
    static byte[] getTransmitterVersionRequest_CT2_5() {
        return new byte[]{1};
    }

    static TransmitterVersion getTransmitterVersionResponse_CT2_5(byte[] response) {
        if (response != null && response.length == 6 && response[0] == 1) {
            return new TransmitterVersion(response);
        }
        return null;
    }

    static byte[] getFormalTransmitterVersionRequest_CT2_5() {
        // Checksum trailer: 0x20 + 0x55 + 0xAA = 0x11F, truncated to 0x1F.
        return new byte[]{0x20,0x55,-86,0x1F};
    }

    static TransmitterVersion getFormalTransmitterVersionResponse_CT2_5(byte[] response) {
        // Needs exactly six bytes and opcode 0x20; no checksum is tested.
        if (response != null && response.length == 6 && response[0] == 0x20) {
            return new TransmitterVersion(response);
        }
        return null;
    }

    /**
     * 复位
     */
    static byte[] resetRequest_CT2_5() {
        // Checksum trailer: 0x11 + 0x55 + 0xAA = 0x110, truncated to 0x10.
        return new byte[]{0x11,0x55,-86,0x10};
    }

    static TransmitterReset resetResponse_CT2_5_2(byte[] response) throws Exception {
        // A null reply is rejected before isLegal runs, but an empty array still throws
        // ArrayIndexOutOfBoundsException out of isLegal.
        if (response == null || !isLegal(response)) {
            throw new Exception("data response error");
        }
        return new TransmitterReset(response);
    }

    static boolean resetResponse_CT2_5(byte[] response) {
        boolean result = false;
        try {
            // Success needs opcode 17, a valid checksum and a zero byte 2; any exception while
            // reading the reply is caught and gives false.
            if (response[0] == 17 && isLegal(response) && response[2] == 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 磁极信号
     */
    static byte[] magneticRequest() {
        // Only two data bytes precede the trailer: 0x34 + 0x55 = 0x89, which is -119 as a signed
        // byte.
        return new byte[]{0x34,0x55,-119};
    }

    static boolean magneticResponse(byte[] response) {
        boolean result = false;
        try {
            // The reply must repeat both request bytes and carry a valid checksum; a reply shorter
            // than two bytes ends as false through the catch.
            if (response[0] == 0x34 && isLegal(response) && response[1] == 0x55) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 血糖校验值输入
     */
    static byte[] inputBGMGRequest_CT2_5(int bg) {
        byte[] bytes = new byte[4];
        BigDecimal b1 = BigDecimal.valueOf(bg);
        BigDecimal b2 = BigDecimal.valueOf(18);
        BigDecimal divided = b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP);
        bytes[0] = 9;
        int intVal = divided.intValue();
        int floatVal = divided.movePointRight(1).intValue() % 10;
        bytes[1] = (byte) (intVal & 0xff);
        bytes[2] = (byte) (floatVal & 0xff);
        // Same split as inputBGMGRequest_CT3, plus a trailer over bytes 0..2. Example: bg 100
        // gives 9, 5, 6 and the sum 20.
        bytes[3] = ReceiveSum(bytes, 0, 2);
        return bytes;
    }

    static byte[] inputBGMGRequest(int bg) {
        // The raw value goes high byte first with no scaling and no checksum. Example: bg 300
        // gives 8, 0x01, 0x2C.
        return new byte[]{8, (byte) ((bg >> 8) & 0xFF), (byte) (bg & 0xFF)};
    }

    static boolean inputBGMGResponse(byte[] response) {
        // The checks short-circuit left to right, so null and empty replies return false before
        // isLegal can throw.
        return response != null && response.length > 0 && response[0] == 8 && isLegal(response);
    }

    static boolean inputBGMGResponse_CT2_5(byte[] response) {
        boolean result = false;
        try {
            // Here the checksum is tested before the opcode, so a null or empty reply throws out
            // of isLegal and is caught as false.
            if (isLegal(response) && response[0] == 9) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * K、R值输入
     */
    static byte[] inputKAndR_CT2_5(float k, float r) {
        byte[] bytes = new byte[6];
        int intK = (int) k;
        int intR = (int) r;
        bytes[0] = 11;
        bytes[1] = (byte) (intK & 0xFF);
        // Unlike the _CT3 variant, two decimal digits of the fraction are kept, still truncated.
        // Example: k = 1.25 and r = 2.5 give 1, 25, 2, 50.
        bytes[2] = (byte) ((int) ((k - intK) * 100) & 0xFF);
        bytes[3] = (byte) (intR & 0xFF);
        bytes[4] = (byte) ((int) ((r - intR) * 100) & 0xFF);
        // The trailer covers bytes 0..4; for the example above, 11 + 1 + 25 + 2 + 50 = 89.
        bytes[5] = ReceiveSum(bytes, 0, 4);
        return bytes;
    }


    static boolean inputKAndRResponse_CT2_5(byte[] response) {
        boolean result = false;
        try {
            if (response[0] == 11 && isLegal(response)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置时间请求
     */
    static byte[] setDateRequest_CT2_5() {
        byte[] bytes = new byte[8];
        bytes[0] = 3;

        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        int second = instance.get(Calendar.SECOND);

        bytes[1] = (byte) ((year - 1900) & 0xFF);
        bytes[2] = (byte) (month & 0xFF);
        bytes[3] = (byte) (day & 0xFF);
        bytes[4] = (byte) (hour & 0xFF);
        bytes[5] = (byte) (minute & 0xFF);
        bytes[6] = (byte) (second & 0xFF);
        // Same seven fields as setDateRequest_CT3, followed by their checksum.
        bytes[7] = ReceiveSum(bytes, 0, 6);
        return bytes;
    }
    static byte[] setDateRequest() {
        byte[] bytes = new byte[9];
        bytes[0] = 0x54;

        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        int second = instance.get(Calendar.SECOND);

        // The full year is sent as two bytes, high byte first, instead of an offset from 1900.
        bytes[1] = (byte)(year>>8);
        bytes[2] = (byte)year;
        bytes[3] = (byte) (month & 0xFF);
        bytes[4] = (byte) (day & 0xFF);
        bytes[5] = (byte) (hour & 0xFF);
        bytes[6] = (byte) (minute & 0xFF);
        bytes[7] = (byte) (second & 0xFF);
        // The trailer covers the opcode, both year bytes and the five date/time bytes.
        bytes[8] = ReceiveSum(bytes, 0, 7);
        return bytes;
    }

    static boolean setDateResponse(byte[] response) {
        // Only the checksum is tested, so any valid frame counts as success regardless of its
        // opcode.
        return isLegal(response);
    }

    static boolean setDateResponse_CT2_5(byte[] response) {
        return isLegal(response);
    }

    /**
     * 拉取历史数据
     */
    static byte[] pullGlucoseRequest_CT2_5(int cur) {
        byte[] bytes = new byte[4];
        bytes[0] = 8;
        bytes[1] = (byte) (cur & 0xFF);
        bytes[2] = (byte) ((cur >> 8) & 0xFF);
        // Example: cur 300 gives 8, 0x2C, 0x01, and the trailer 8 + 44 + 1 = 53 (0x35).
        bytes[3] = ReceiveSum(bytes, 0, 2);
        return bytes;
    }
    static byte[] pullGlucoseRequest(int cur) {
        byte[] bytes = new byte[4];
        bytes[0] = 0x55;
        // Same 300 goes high byte first here: 0x55, 0x01, 0x2C, and the trailer 85 + 1 + 44 = 130
        // (0x82).
        bytes[1] = (byte) ((cur >>8) & 0xFF);
        bytes[2] = (byte) (cur & 0xFF);
        bytes[3] = ReceiveSum(bytes, 0, 2);
        return bytes;
    }

    /**
     * 拉取实时数据
     */
    static byte[] pullGlucoseRequest_series_CT2_5(int cur) {
        byte[] bytes = new byte[4];
        // The reply to this 0x0D request is parsed by pullResponseFromTransmitter_CT2_5, which
        // requires opcode 0x0D and 244 bytes.
        bytes[0] = 0x0D;
        bytes[1] = (byte) (cur & 0xFF);
        bytes[2] = (byte) ((cur >>8) & 0xFF);
        bytes[3] = ReceiveSum(bytes, 0, 2);
        return bytes;
    }
    /**
     * 拉取实时数据
     */
    static byte[] pullGlucoseRequest_series_CT2_5(int cur,int c) {
        byte[] bytes = new byte[5];
        bytes[0] = 0x22;
        bytes[1] = (byte) (cur & 0xFF);
        bytes[2] = (byte) ((cur >>8) & 0xFF);
        // Only the low 8 bits of c are sent; the trailer then covers bytes 0..3. Replies to this
        // 0x22 request are accepted by pullResponseFromTransmitter_CT2_5 at any length.
        bytes[3] = (byte) (c & 0xFF);
        bytes[4] = ReceiveSum(bytes, 0, 3);
        return bytes;
    }

    static byte[] pullGlucoseRequest_series_CT2_5_transmitter(int index){
        byte[] bytes = new byte[4];
        // Opcode 0x0C with a low-byte-first index; its reply is parsed by
        // pullGlucoseResponseFromTransmitter_CT2_5.
        bytes[0] = 0x0C;
        bytes[1] = (byte) (index & 0xFF);
        bytes[2] = (byte) ((index >>8) & 0xFF);
        bytes[3] = ReceiveSum(bytes, 0, 2);
        return bytes;
    }



    /**
     * 获取单个实时或者历史数据
     * {@link #pullGlucoseRequest_CT2_5(int)} 或 {@link #pullGlucoseRequest_series_CT2_5(int)}的响应
     */
    static ProtocolTools.Glucose getGlucose_CT2_5(byte[] response,EDevice deviceId) {

        // A reply that fails the checksum yields null without being handed to the Glucose
        // constructor.
        if (isLegal(response)) {
            ProtocolTools.Glucose glucose = new ProtocolTools.Glucose(response,deviceId);
            return glucose;
        }
        return null;
    }

    static ProtocolTools.Glucose getGlucose(byte[] response) {
        if (isLegal(response)) {
            ProtocolTools.Glucose glucose = new ProtocolTools.Glucose(response);
            return glucose;
        }
        return null;
    }
    static ProtocolTools.Glucose getGlucose_CT3(byte[] response,EDevice deviceId) {
        // No checksum, length or opcode test is made before the reply is handed to the
        // constructor.
        ProtocolTools.Glucose glucose = new ProtocolTools.Glucose(response,deviceId);
        return glucose;
    }

    //15个实时血糖系列
    static List<ProtocolTools.Glucose> getGlucose_series_CT2_5(byte[] response,EDevice deviceId) {
        if (isLegal(response)) {
            for(int i=1;i<=15;i++){
                ByteBuffer.wrap(response,(i-1)*16+1,16);
            }
        }
        return null;
    }
    //endregion

    //region 从发射器读取数据

    /**
     * 从发射器读取数据帧序
     */
    static byte[] getGlucoseByTransmitterRequest(int index) {
        // Opcode 9 with the index high byte first and no checksum; the reply is read by
        // getGlucoseByTransmitter.
        return new byte[]{9, (byte) ((index >> 8) & 0xFF), (byte) (index & 0xFF)};
    }

    /**
     * 获取发射器数据持有者
     */
    static ProtocolTools.GlucoseByTransmitter getGlucoseByTransmitter(byte[] response) {
        // Only the opcode is checked; the reply is passed on without a checksum or length test.
        if (response != null && response.length > 0 && response[0] == 9) {
            ProtocolTools.GlucoseByTransmitter src = new ProtocolTools.GlucoseByTransmitter(response);
            return src;
        }
        return null;
    }

    static CurrentGlucose getGlucoseByTransmitter_CT3(byte[] response) {
        // Layout of the 19 bytes: opcode 0x0C; index (2); two warn-minute bytes; ib, iw, t and g
        // as whole + hundredths pairs; bg as a whole + tenths pair; then error, trend, warn and
        // calibration codes, one byte each.
        if (response != null && response.length == 19 && response[0] == 0x0C) {
            ByteBuffer buffer = ByteBuffer.wrap(response);
            CurrentGlucose glucose = new CurrentGlucose();
            buffer.get();//指令类型
            // Java evaluates operands left to right, so the first get() is the low byte; swapping
            // the two operands would swap the byte order.
            int index = (buffer.get() & 0xFF) + (buffer.get() << 8 & 0xFFFF);//帧序
            int hypoglycemiaWarnMinutes = buffer.get() & 0xFF;
            int hyperglycemiaWarnMinutes = buffer.get() & 0xFF;
            float ib = (buffer.get() & 0xFF) + BigDecimal.valueOf(buffer.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
            float iw = (buffer.get() & 0xFF) + BigDecimal.valueOf(buffer.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
            // The whole byte is offset by 40. Example: bytes 77 and 50 give 77 - 40 + 0.50 = 37.5.
            float t = (buffer.get() & 0xFF) - 40 + BigDecimal.valueOf(buffer.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
            float g = (buffer.get() & 0xFF) + BigDecimal.valueOf(buffer.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
            // The second byte is divided by 10, not 100. Example: bytes 5 and 6 give 5.6.
            float bg = (buffer.get() & 0xFF) + BigDecimal.valueOf(buffer.get() & 0xFF).divide(BigDecimal.valueOf(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
            // The value is multiplied by 18 and rounded half-up to a whole number. Example: 5.6 *
            // 18 = 100.8, which rounds to 101.
            int bgMg = BigDecimal.valueOf(bg * 18).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            int errCode = buffer.get() & 0xFF;//错误码
            int trendCode = buffer.get() & 0xFF;//趋势码
            int warnCode = buffer.get() & 0xFF;//告警码
            int calibrationCode = buffer.get() & 0xFF;//校正码

            glucose.setGlucoseId(index);
            glucose.setHypoglycemiaEarlyWarnMinutes(hypoglycemiaWarnMinutes);
            glucose.setHyperglycemiaEarlyWarnMinutes(hyperglycemiaWarnMinutes);
            glucose.setIb(ib);
            glucose.setIw(iw);
            glucose.setT(t);
            glucose.setGlu(g);
            glucose.setGluMG(BigDecimal.valueOf(g * 18).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

            glucose.setBG(bg);
            glucose.setBGMG(bgMg);

            // Codes without a case, such as error codes above 0x0B, leave the field as the new
            // CurrentGlucose holds it; the same holds for the three switches below.
            switch (errCode)
            {
                case 0x00:
                { glucose.setErrorCode(ErrorCode.ERROR_NONE.getErrorId());
                    break;}
                case 0x01:
                    glucose.setErrorCode(ErrorCode.ERROR_DATA.getErrorId());
                    break;
                case 0x02:
                    glucose.setErrorCode(ErrorCode.ERROR_ALGORITHM_DATA.getErrorId());
                    break;
                case 0x03:
                    glucose.setErrorCode(ErrorCode.INFO_COMPLETE_INIT.getErrorId());
                    break;
                case 0x04:
                    glucose.setErrorCode(ErrorCode.INFO_COMPLETE_END.getErrorId());
                    break;
                case 0x05:
                    glucose.setErrorCode(ErrorCode.ERROR_CURRENT_LARGE.getErrorId());
                    break;
                case 0x06:
                    glucose.setErrorCode(ErrorCode.ERROR_CURRENT_SMALL.getErrorId());
                    break;
                case 0x07:
                    glucose.setErrorCode(ErrorCode.ERROR_T.getErrorId());
                    break;
                case 0x08:
                    glucose.setErrorCode(ErrorCode.ERROR_RECOVERY.getErrorId());
                    break;
                case 0x09:
                    glucose.setErrorCode(ErrorCode.ERROR_RESTART.getErrorId());
                    break;
                case 0x0A:
                    glucose.setErrorCode(ErrorCode.ERROR_CONTINUE_ABRUPT.getErrorId());
                    break;
                case 0x0B:
                    glucose.setErrorCode(ErrorCode.ERROR_SENSITIVITY_LOW.getErrorId());
                    break;
            }

            switch(trendCode) {
                case 0x00://急速上升
                    glucose.setTrend(Trend.TREND_RISE_FAST.getTrendId());
                    break;
                case 0x01://缓慢上升
                    glucose.setTrend(Trend.TREND_RISE_SLOW.getTrendId());
                    break;
                case 0x02://平稳
                    glucose.setTrend(Trend.TREND_STEADY.getTrendId());
                    break;
                case 0x03://缓慢下降
                    glucose.setTrend(Trend.TREND_DROP_SLOW.getTrendId());
                    break;
                case 0x04://急速下降
                    glucose.setTrend(Trend.TREND_DROP_FAST.getTrendId());
                    break;
                case 0x05://急速下降（低血糖）
                    glucose.setTrend(Trend.TREND_DROP_FAST_LOW.getTrendId());
                    break;
                case 0x06://无趋势
                    glucose.setTrend(Trend.TREND_NONE.getTrendId());
                    break;
            }

            // Warn code 0x03 has no case and is left unset like any other unlisted value.
            switch(warnCode) {
                case 0x00://无告警
                    glucose.setWarnCode(WarnCode.WARN_NONE.getWarnId());
                    break;
                case 0x01://急剧变化
                    glucose.setWarnCode(WarnCode.WARN_ABRUPT.getWarnId());
                    break;
                case 0x02://趋势不稳定
                    glucose.setWarnCode(WarnCode.WARN_TREND_UNSTABLE.getWarnId());
                    break;
                case 0x04://低血糖预警
                    glucose.setWarnCode(WarnCode.WARN_HYPOGLYCEMIA.getWarnId());
                    break;
                case 0x05:// 高血糖告警
                    glucose.setWarnCode(WarnCode.WARN_HYPERGLYCEMIA.getWarnId());
                    break;
            }

            switch(calibrationCode) {

                case 0x00://无需校准
                    glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_NOT.getStatusId());
                    break;
                case 0x01://可校准
                    glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_CAN.getStatusId());
                    break;

                case 0x02://期望校准
                    glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_HOPE.getStatusId());
                    break;
                case 0x03://首次校准
                    glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_INIT.getStatusId());
                    break;
                case 0x04://强制校准
                    glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_MUST.getStatusId());
                    break;

            }
            return glucose;
        }
        return null;
    }

    static List<ProtocolTools.Glucose> pullResponseFromTransmitter_CT2_5(byte[] response) {
        try {
            // Opcode 0x0D replies must be exactly 244 bytes, while 0x22 replies may have any
            // length; both need a valid checksum. Null or empty input throws inside the try and
            // ends as null.
            if ((response.length == 244 && response[0] == 0x0D && isLegal(response))||(response[0] == 0x22&& isLegal(response))) {
                List<ProtocolTools.Glucose> glucoses = new ArrayList<>();
                // The starting id is read low byte first; the final mask removes the sign that a
                // byte-2 value of 0x80 or above brings.
                int cur = ((response[1] & 0xFF) + (response[2] << 8)) & 0xFFFF;
                // Three header bytes precede six-byte records, so a 244-byte reply holds (244 - 3)
                // / 6 = 40 records and the checksum byte is never read as data.
                int count = (response.length - 3) / 6;
                for (int i = 0; i < count; i++) {
                    // Each copy is seven bytes: the byte just before the record plus the six
                    // record bytes. Example: record 0 copies indices 2..8 and record 39 copies
                    // 236..242.
                    ByteBuffer wrap = ByteBuffer.wrap(Arrays.copyOfRange(response, i * 6 + 3 - 1, i * 6 + 3 + 6));

                    // The spare first slot is overwritten with the opcode so each record looks
                    // like a one-byte-opcode frame; since it is a copy, the reply array is left
                    // unchanged.
                    wrap.put(0, response[0]);
                    wrap.get();//指令
                    // getShort reads two bytes high byte first; the unsigned value is divided by
                    // 100 and rounded to two places.
                    float Ib = BigDecimal.valueOf(wrap.getShort() & 0xFFFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                    float Iw = BigDecimal.valueOf(wrap.getShort() & 0xFFFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                    float temperature = (wrap.get() & 0xFF) - 40 + BigDecimal.valueOf(wrap.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();

                    // A record of all 0xFF bytes gives 655.35, 655.35 and 255 - 40 + 2.55 =
                    // 217.55, which passes all three tests and ends the list early.
                    if (Iw > 655 && Ib > 655 && temperature > 215) {
                        break;
                    }

                    ProtocolTools.Glucose glucose = new ProtocolTools.Glucose(wrap.array(), cur, 0, 0, 0, 0, 0, Iw, Ib, temperature);
                    // Ids are numbered in order from the header value, one per record kept.
                    cur++;
                    glucoses.add(glucose);
                }
                return glucoses;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static List<CurrentGlucose> pullGlucoseResponseFromTransmitter_CT2_5(byte[] response)
    {
        try {
            // The reply must be exactly 244 bytes: a 3-byte header, 15 records of 16 bytes, and
            // the checksum, 3 + 240 + 1 = 244.
            if (response.length == 244 && response[0] == 0x0C && isLegal(response)) {
                List<CurrentGlucose> glucoses = new ArrayList<>();
                // Example: header bytes 0x2C, 0x01 give a starting id of 300, so the records get
                // ids 300..314.
                int cur = ((response[1] & 0xFF) + (response[2] << 8)) & 0xFFFF;
                int count = 15;
                for (int i = 0; i < count; i++) {
                    // Each 17-byte copy starts one byte before its record; that byte becomes the
                    // opcode so the layout lines up with the single-reading frame.
                    ByteBuffer wrap = ByteBuffer.wrap(Arrays.copyOfRange(response, i * 16 + 3 - 1, i * 16 + 3 + 16));

                    wrap.put(0, (byte) 0x0C);
                    wrap.get();//指令类型
                    int hypoglycemiaWarnMinutes = wrap.get() & 0xFF;
                    int hyperglycemiaWarnMinutes = wrap.get() & 0xFF;
                    // Unlike getGlucoseByTransmitter_CT3, ib and iw are read as one big-endian
                    // 16-bit value divided by 100, not as whole and hundredths bytes.
                    float ib = BigDecimal.valueOf(wrap.getShort() & 0xFFFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                    float iw = BigDecimal.valueOf(wrap.getShort() & 0xFFFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                    float t = (wrap.get() & 0xFF) - 40 + BigDecimal.valueOf(wrap.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();

                    // The same all-0xFF check as pullResponseFromTransmitter_CT2_5 ends the list
                    // before the later fields are read.
                    if (iw > 655 && ib > 655 && t > 215) {
                        break;
                    }
                    float g = (wrap.get() & 0xFF) + BigDecimal.valueOf(wrap.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                    float bg = (wrap.get() & 0xFF) + BigDecimal.valueOf(wrap.get() & 0xFF).divide(BigDecimal.valueOf(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                    int bgMg = BigDecimal.valueOf(bg * 18).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    int errCode = wrap.get() & 0xFF;//错误码
                    int trendCode = wrap.get() & 0xFF;//趋势码
                    int warnCode = wrap.get() & 0xFF;//告警码
                    int calibrationCode = wrap.get() & 0xFF;//校正码

                    CurrentGlucose glucose = new CurrentGlucose();
                    // The stored bytes are the 17-byte copy with the opcode in front, not the 16
                    // bytes as received.
                    glucose.setBytes(wrap.array());
                    glucose.setGlucoseId(cur);
                    glucose.setHypoglycemiaEarlyWarnMinutes(hypoglycemiaWarnMinutes);
                    glucose.setHyperglycemiaEarlyWarnMinutes(hyperglycemiaWarnMinutes);
                    glucose.setIb(ib);
                    glucose.setIw(iw);
                    glucose.setT(t);
                    glucose.setGlu(g);
                    glucose.setGluMG(BigDecimal.valueOf(g * 18).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

                    glucose.setBG(bg);
                    glucose.setBGMG(bgMg);

                    switch (errCode)
                    {
                        case 0x00:
                        { glucose.setErrorCode(ErrorCode.ERROR_NONE.getErrorId());
                            break;}
                        case 0x01:
                            glucose.setErrorCode(ErrorCode.ERROR_DATA.getErrorId());
                            break;
                        case 0x02:
                            glucose.setErrorCode(ErrorCode.ERROR_ALGORITHM_DATA.getErrorId());
                            break;
                        case 0x03:
                            glucose.setErrorCode(ErrorCode.INFO_COMPLETE_INIT.getErrorId());
                            break;
                        case 0x04:
                            glucose.setErrorCode(ErrorCode.INFO_COMPLETE_END.getErrorId());
                            break;
                        case 0x05:
                            glucose.setErrorCode(ErrorCode.ERROR_CURRENT_LARGE.getErrorId());
                            break;
                        case 0x06:
                            glucose.setErrorCode(ErrorCode.ERROR_CURRENT_SMALL.getErrorId());
                            break;
                        case 0x07:
                            glucose.setErrorCode(ErrorCode.ERROR_T.getErrorId());
                            break;
                        case 0x08:
                            glucose.setErrorCode(ErrorCode.ERROR_RECOVERY.getErrorId());
                            break;
                        case 0x09:
                            glucose.setErrorCode(ErrorCode.ERROR_RESTART.getErrorId());
                            break;
                        case 0x0A:
                            glucose.setErrorCode(ErrorCode.ERROR_CONTINUE_ABRUPT.getErrorId());
                            break;
                        case 0x0B:
                            glucose.setErrorCode(ErrorCode.ERROR_SENSITIVITY_LOW.getErrorId());
                            break;
                    }

                    switch(trendCode) {
                        case 0x00://急速上升
                            glucose.setTrend(Trend.TREND_RISE_FAST.getTrendId());
                            break;
                        case 0x01://缓慢上升
                            glucose.setTrend(Trend.TREND_RISE_SLOW.getTrendId());
                            break;
                        case 0x02://平稳
                            glucose.setTrend(Trend.TREND_STEADY.getTrendId());
                            break;
                        case 0x03://缓慢下降
                            glucose.setTrend(Trend.TREND_DROP_SLOW.getTrendId());
                            break;
                        case 0x04://急速下降
                            glucose.setTrend(Trend.TREND_DROP_FAST.getTrendId());
                            break;
                        case 0x05://急速下降（低血糖）
                            glucose.setTrend(Trend.TREND_DROP_FAST_LOW.getTrendId());
                            break;
                        case 0x06://无趋势
                            glucose.setTrend(Trend.TREND_NONE.getTrendId());
                            break;
                    }

                    switch(warnCode) {
                        case 0x00://无告警
                            glucose.setWarnCode(WarnCode.WARN_NONE.getWarnId());
                            break;
                        case 0x01://急剧变化
                            glucose.setWarnCode(WarnCode.WARN_ABRUPT.getWarnId());
                            break;
                        case 0x02://趋势不稳定
                            glucose.setWarnCode(WarnCode.WARN_TREND_UNSTABLE.getWarnId());
                            break;
                        case 0x04://低血糖预警
                            glucose.setWarnCode(WarnCode.WARN_HYPOGLYCEMIA.getWarnId());
                            break;
                        case 0x05:// 高血糖告警
                            glucose.setWarnCode(WarnCode.WARN_HYPERGLYCEMIA.getWarnId());
                            break;
                    }

                    switch(calibrationCode) {
                        case 0x00://无需校准
                            glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_NOT.getStatusId());
                            break;
                        case 0x01://可校准
                            glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_CAN.getStatusId());
                            break;
                        case 0x02://期望校准
                            glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_HOPE.getStatusId());
                            break;
                        case 0x03://首次校准
                            glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_INIT.getStatusId());
                            break;
                        case 0x04://强制校准
                            glucose.setCalibrationStatus(CalibrationStatus.CALIBRATION_MUST.getStatusId());
                            break;
                    }

                    glucoses.add(glucose);
                    // The id is advanced only after a record is added, so ids stay contiguous and
                    // a sentinel record consumes none.
                    cur++;
                }
                return glucoses;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //endregion
}
