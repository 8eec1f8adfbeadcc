/*
 * Builds command frames for the gimbal link and passes them to DataUtils.sendData, which queues
 * each byte array inside a DataSendBase instance through its updateData field. The short format is
 * a two-byte header followed by ID_HG, CMD_HG and up to three CONTENT bytes, so those static
 * fields must be set before the matching dataHG_N call. The long format adds a length, a checksum
 * and an end byte, and is sent in 20-byte chunks. The remaining methods split integers,
 * coordinates and GPS degrees into high and low parts or minute-based values.
 */
package com.velronor.miniGimbal;

public class DataSendBase implements Constants {

    public static String TAG = "ll/send DataSendBase---";
    static int ID = 1;
    static byte ID_HG;
    static byte CMD_HG;
    static byte CONTENT1_HG;
    static byte CONTENT2_HG;
    static byte CONTENT3_HG;
    /**
     * Any nonzero value makes every builder set the top bit (0x80) of ID_HG; because ID_HG is
     * static, the bit stays set until ID_HG is assigned again.
     */
    static int ID_HG_VALUE = -128;
    /**
     * Payload of one queued message; DataUtils.sendData creates a fresh instance for each array.
     */
    public byte[] updateData;

    public void setUpdateData(byte[] updateData) {
        this.updateData = updateData;
    }

    public byte[] getUpdateData() {
        if (updateData != null) {
            return updateData;
        } else {
            return null;
        }
    }

    /**
     * Produces a 4-byte frame of header, ID_HG and CMD_HG; the next three variants append
     * CONTENT1_HG to CONTENT3_HG for 5, 6 and 7 bytes. Leftover static values from the previous
     * command are reused unless the caller assigns them first.
     */
    public static byte[] dataHG_0() {
        byte data[] = new byte[4];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0;
        } else {
            ID_HG |= 0x80;
        }
        data[0] = HEAD_NO1_HG_B;
        data[1] = HEAD_NO2_HG_B;
        data[2] = ID_HG;
        data[3] = CMD_HG;
        return data;
    }

    public static byte[] dataHG_1() {
        byte data[] = new byte[5];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0;
        } else {
            ID_HG |= 0x80;
        }
        data[0] = HEAD_NO1_HG_B;
        data[1] = HEAD_NO2_HG_B;
        data[2] = ID_HG;
        data[3] = CMD_HG;
        data[4] = CONTENT1_HG;
        return data;
    }

    public static byte[] dataHG_2() {
        byte data[] = new byte[6];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0;
        } else {
            ID_HG |= 0x80;
        }
        data[0] = HEAD_NO1_HG_B;
        data[1] = HEAD_NO2_HG_B;
        data[2] = ID_HG;
        data[3] = CMD_HG;
        data[4] = CONTENT1_HG;
        data[5] = CONTENT2_HG;
        return data;
    }

    public static byte[] dataHG_3() {
        byte data[] = new byte[7];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0;
        } else {
            ID_HG |= 0x80;
        }
        data[0] = HEAD_NO1_HG_B;
        data[1] = HEAD_NO2_HG_B;
        data[2] = ID_HG;
        data[3] = CMD_HG;
        data[4] = CONTENT1_HG;
        data[5] = CONTENT2_HG;
        data[6] = CONTENT3_HG;
        return data;
    }

    /**
     * Sends content unchanged behind the short header, so the frame is content.length + 2 bytes (a
     * 3-byte command becomes 5). content must hold at least one byte because content[0] is read.
     */
    public static void dataHG_Command(byte[] content) {

        int bLength = content.length + 6 - 4;
        byte b[] = new byte[bLength];
        ID_HG = content[0];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0;
        } else {
            ID_HG |= 0x80;
        }

        b[0] = HEAD_NO1_HG_B;
        b[1] = HEAD_NO2_HG_B;
        System.arraycopy(content, 0, b, 2, content.length);

        DataUtils.sendData(b);
    }

    // Frames the command with header, length, checksum and end byte, then sends it in 20-byte chunks
    public static void dataHGS_Command(byte[] content) {

        // sum_check is a byte, so the running sum wraps modulo 256.
        byte sum_check = 0, cycle;
        int num, i0, j;
        // Layout is 2 header bytes, 2 length bytes, the content, a checksum and an end byte, hence
        // six extra bytes.
        int bLength = content.length + 6;
        byte b[] = new byte[bLength];
        ID_HG = content[0];
        if (ID_HG_VALUE == 0) {
            ID_HG |= 0;
        } else {
            ID_HG |= 0x80;
        }
        b[0] = HEAD_NO1_HG_A;
        b[1] = HEAD_NO2_HG_A;
        // Length counts everything after the header, low byte first: for 5 content bytes bLength
        // is 11 and the field holds 9, 0.
        b[2] = (byte) (((bLength - 2) & 0xFF));
        b[3] = (byte) ((bLength - 2) >> 8);
        System.arraycopy(content, 0, b, 4, content.length);

        cycle = End_No_HG;
        // The checksum covers the length field and the content (indices 2 to bLength - 3),
        // excluding the header and the last two bytes.
        for (i0 = 2; i0 <= bLength - 3; i0++) {
            sum_check += b[i0];
        }
        b[bLength - 2] = sum_check;
        b[bLength - 1] = cycle;

        // Full 20-byte chunks go first, then the remainder; a 47-byte frame is sent as 20, 20 and
        // 7 bytes.
        num = b.length / 20;
        byte[] datas = null;
        for (j = 0; j < num + 1; j++) {
            if (j < num) {
                datas = new byte[20];
                System.arraycopy(b, j * 20, datas, 0, 20);

                DataUtils.sendData(datas);
            } else {
                datas = new byte[b.length % 20];
                System.arraycopy(b, num * 20, datas, 0, datas.length);
                DataUtils.sendData(datas);
            }
            try {
                // Blocks the caller for 40 ms after every chunk; an interrupt only prints its
                // trace and the loop goes on.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public int byteSend(int sendDa) {
        return (sendDa + 0) / 16;
    }

    /**
     * Returns the part above the lowest byte via the hex text. 0x1A3 is padded to "01a3" and gives
     * 1, and 0xABCD gives 0xAB. Values up to 0xFF give 0, as do negatives, whose hex text has
     * eight digits and falls to default.
     */
    public byte int2byteH(int da) {
        int convert = 0;
        String str = Integer.toHexString(da);
        String newstr;
        switch (str.length()) {

            case 0:
            case 1:
            case 2:
                convert = 0;
                break;
            case 3:
                newstr = "0" + str.substring(0);
                convert = Integer
                        .valueOf(
                                newstr.substring(0, newstr.length() - 2),
                                16);
                break;
            case 4:
                convert = Integer.valueOf(
                        str.substring(0, str.length() - 2), 16);
                break;
            case 5:
            case 6:
                // Above 0xFFFF the value is first divided by 10, or by 100 from 0xFFFFF on; 65536
                // becomes 6553 = 0x1999 and gives 0x19.
                if (da > Integer.valueOf("FFFF", 16)
                        && da < Integer.valueOf("FFFFF", 16)) {
                    str = Integer.toHexString(da / 10);
                    convert = Integer.valueOf(
                            str.substring(0, str.length() - 2), 16);
                } else if (da >= Integer.valueOf("FFFFF", 16)) {
                    str = Integer.toHexString(da / 100);
                    convert = Integer.valueOf(
                            str.substring(0, str.length() - 2), 16);
                }
                break;

            default:
                convert = 0;
                break;
        }
        return (byte) convert;
    }

    /**
     * Takes the last two hex digits, which for 0 to 0xFFFF equals da & 0xFF (0x1A3 gives 0xA3).
     * Results from 0x80 up turn negative in the byte cast, and negative input gives 0.
     */
    public byte int2byteL(int da) {
        int convert = 0;
        String str = Integer.toHexString(da);
        String str1, newstr;
        switch (str.length()) {

            case 1:
                newstr = "0" + str.substring(0);
                convert = Integer.valueOf(newstr, 16);
                break;
            case 2:
                convert = Integer.valueOf(str, 16);
                break;

            case 3:
                str1 = str.substring(str.length() - 2, str.length());
                convert = Integer.valueOf(str1, 16);
                break;
            case 4:
                str1 = str.substring(str.length() - 2, str.length());
                convert = Integer.valueOf(str1, 16);
                break;
            case 5:
            case 6:
                if (da > Integer.valueOf("FFFF", 16)
                        && da < Integer.valueOf("FFFFF", 16)) {
                    str = Integer.toHexString(da / 10);
                    str1 = str.substring(str.length() - 2, str.length());
                    convert = Integer.valueOf(str1, 16);
                } else if (da >= Integer.valueOf("FFFFF", 16)) {
                    str = Integer.toHexString(da / 100);
                    str1 = str.substring(str.length() - 2, str.length());
                    convert = Integer.valueOf(str1, 16);
                }
                break;

            default:
                convert = 0;
                break;
        }
        return (byte) convert;
    }

    /**
     * Total whole minutes: 22.5 gives 22 * 60 + 30 = 1350. Zero and negative input also add 0x8000
     * through convertToHH.
     */
    public int Gps2H(double gps) {
        return convertToHH(gps) + convertToMM(gps);
    }

    /**
     * For 22.51 the minutes are about 30.6; the 0.6 left times 6 is 3.6, so the result is about
     * 36000.
     */
    public int Gps2L(double gps) {
        return (int) (convertToSS(Math.abs(gps)) * 10000);
    }

    public int convertToHH(double gps) {
        int HH;
        if (gps > 0) {
            // The cast binds to Math.abs(gps) alone, so whole degrees are taken before multiplying
            // by 60.
            HH = (int) Math.abs(gps) * 60;
        } else {
            HH = (int) Math.abs(gps) * 60 + 0x8000;
        }
        return HH;
    }

    public int convertToMM(double gps) {
        return (int) (getdPoint(Math.abs(gps)) * 60);
    }

    public double convertToSS(double gps) {
        // Fraction of a minute times 6, i.e. seconds divided by 10: 0.6 minute is 36 seconds and
        // gives 3.6.
        return (double) getdPoint(getdPoint(Math.abs(gps)) * 60) * 6;

    }

    /**
     * Yields the fractional part only for non-negative input; -1.25 gives 1.25 - (-1) = 2.25. The
     * callers shown pass absolute values.
     */
    public double getdPoint(double data) {
        return Math.abs(data) - (int) data;
    }

    /**
     * Splits 0..2047 into a high part 0 to 7; 1300 gives 5, while 2048 and above give 0, as do
     * negatives.
     */
    public byte xy2byteH(int xy) {
        int convert;

        if (xy < 256) {
            convert = 0;
        } else if (xy >= 256 && xy < 512) {
            convert = 1;
        } else if (xy >= 512 && xy < 768) {
            convert = 2;
        } else if (xy >= 768 && xy < 1024) {
            convert = 3;
        } else if (xy >= 1024 && xy < 1280) {
            convert = 4;
        } else if (xy >= 1280 && xy < 1536) {
            convert = 5;
        } else if (xy >= 1536 && xy < 1792) {
            convert = 6;
        } else if (xy >= 1792 && xy < 2048) {
            convert = 7;
        } else {
            convert = 0;
        }
        return (byte) convert;
    }

    /**
     * Pairs with xy2byteH, so 1300 gives 20. Negatives keep only their low 8 bits after the cast,
     * and 2048 and above give 0.
     */
    public byte xy2byteL(int xy) {
        int convert;

        if (xy < 256) {
            convert = xy;
        } else if (xy >= 256 && xy < 512) {
            convert = xy - 256;
        } else if (xy >= 512 && xy < 768) {
            convert = xy - 512;
        } else if (xy >= 768 && xy < 1024) {
            convert = xy - 768;
        } else if (xy >= 1024 && xy < 1280) {
            convert = xy - 1024;
        } else if (xy >= 1280 && xy < 1536) {
            convert = xy - 1280;
        } else if (xy >= 1536 && xy < 1792) {
            convert = xy - 1536;
        } else if (xy >= 1792 && xy < 2048) {
            convert = xy - 1792;
        } else {
            convert = 0;
        }
        return (byte) convert;
    }
}
