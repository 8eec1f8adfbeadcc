/*
 * Decodes reply packets that arrive from the gimbal over a serial link and hands their fields to
 * the app's screens. handleData passes raw bytes to updateReceivedDataHG, which strips framing
 * through dataCheckHGSOK or dataCheckHGOK depending on the product, stores the payload in the
 * static recvData and reads the command byte. A switch on that byte decodes fields through the
 * recvTo* helpers, writes them into static fields of the activity classes and posts a Message to
 * that screen's handler. All buffers and cursors are static, so packets must be fed one at a time
 * and in arrival order, because an HGS packet can be split across two calls.
 */
package com.velronor.miniGimbal;

import android.os.Bundle;
import android.os.Message;

import com.hoho.android.usbserial.util.HexDump;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Constants so command codes and header bytes can be used unqualified in the switch and
 * the header checks.
 */
public class DataCheckBase implements Constants {

    public static String TAG = "ll/DataCheckBase--";

    /**
     * Command byte of the packet being handled. It is payload index 1, after the ID byte at index
     * 0.
     */
    static byte CMD ;
    /**
     * Positions in the raw packet: two header bytes, then two length bytes. dataCheckHGOK also
     * uses index 2 as its loop bound and as the first byte it copies.
     */
    static int dataRecvNo0_head = 0;                    //head
    static int dataRecvNo1_head = 1;
    static int dataRecvNo2_length_L = 2;
    static int dataRecvNo3_length_H = 3;
    /**
     * These are indices into the stripped payload (recvData), not into the raw packet.
     */
    private static int IDIndex = 0, CMDIndex = 1, CONTENT1 = 2, CONTENT2 = 3, CONTENT3 = 4, CONTENT4 = 5;
    private static int CONTENT5 = 6, CONTENT6 = 7, CONTENT7 = 8, CONTENT8 = 9;
    /**
     * Payload of the current packet, set by updateReceivedDataHG and read by every recvTo* helper
     * by index.
     */
    static List<Byte> recvData;
    /**
     * Holds the raw bytes of a 20-byte HGS packet that failed its checksum until the next packet
     * is appended to it.
     */
    static List<Byte> listData = new ArrayList<Byte>();
    private static int id;

    static boolean End = false;
    /**
     * 1 while listData holds such a buffered packet, otherwise 0. dataCheckHGOK uses its own local
     * of the same name.
     */
    static int isDataOK = 0;
    /**
     * Loop cursor shared by the copy loops in dataCheckHGSOK.
     */
    static int dataPointer = 0;
    static byte temp = 0;
    static int listDataSize = 0;
    private static byte[] longData;

    /* handle uart data */
    public static void updateReceivedDataHG(byte[] data) {

        List<Byte> dataListHG;
        Message msg = new Message();
        // Stays null on the non-HGS path, which the GET_IMG_SN case checks.
        List<Byte> dataListHGS = null;

        /*
         * HGS产品数据头为0xAA 0x55，其他产品数据头为0xBB 0x66
         * 过滤掉头尾位，得到有效数据，取第二位作cmd
         */


        try {
            // HGS packets go through the checksum and two-part joining logic. All other products
            // only get the header check.
            if (DataUtils.getProduct() == "HGS") {
                dataListHGS = dataCheckHGSOK(data);
                recvData = dataListHGS;
                // Null means the packet was buffered for joining or its header did not match, so
                // nothing is posted until a later call.
                if (recvData == null) return;
                CMD = recvData.get(CMDIndex);
                System.out.println( TAG + "HGS CMD =  " + CMD);
            } else {
                // A null result makes the get below throw, and the catch turns that into an early
                // return.
                dataListHG = dataCheckHGOK(data);
                recvData = dataListHG;
                CMD = recvData.get(CMDIndex);
                System.out.println( TAG + "HG5  CMD =  " + CMD);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        System.out.println( TAG + "CMD =  " + CMD);

        // Each reply goes to its screen's handler with the command byte as msg.what, so the
        // handlers compare against the same Constants.
        switch (CMD) {
            case Rocker_SPEED_SET_HG:
                msg.what = Rocker_SPEED_SET_HG;
                // Masking with 0x7F removes the top bit of the ID. For example, ID 0x82 gives 2,
                // and arg1 becomes 802.
                int msgNum = recvToGimbal(IDIndex) & 0x7F; //返回0x8X状态
                msgNum = msgNum + 800;
                msg.arg1 = msgNum;
                SettingActivity.uIViewHandler.sendMessage(msg);

                break;
            case Dead_VALUE_SET_HG:
                msg.what = Dead_VALUE_SET_HG;
                msgNum = recvToGimbal(IDIndex) & 0x7F; //返回0x8X状态
                msgNum = msgNum + 820;
                msg.arg1 = msgNum;
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;
            case FOLLOW_SPEED_SET_HG:
                msg.what = FOLLOW_SPEED_SET_HG;
                msgNum = recvToGimbal(IDIndex) & 0x7F;
                msgNum = msgNum + 300;
                msg.arg1 = msgNum;
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;
            case MOTOR_WRITE_HG:
                msg.what = MOTOR_WRITE_HG;
                // IDs 1 to 3 map to 811 to 813. Any other ID leaves arg1 at the Message default of
                // 0.
                id = recvToGimbal(IDIndex);
                if (id == 1) {
                    msg.arg1 = 811;
                }
                if (id == 2) {
                    msg.arg1 = 812;
                }
                if (id == 3) {
                    msg.arg1 = 813;
                }

                SettingMotorActivity.uIViewHandler.sendMessage(msg);
                break;

            case MOTOR_READ_HG:
                msg.what = MOTOR_READ_HG;

                id = recvToGimbal(IDIndex);
                // Each axis accepts its ID with or without the top bit set (129 is 0x81). CONTENT2
                // is read only when the screen expects coefficients.
                if (id == 1 || id == 129) {
                    msg.arg1 = 831;
                    SettingMotorActivity.motorPitch = recvToGimbal(CONTENT1);
                    if (SettingMotorActivity.hasCoefficients) {
                        SettingMotorActivity.coefficientPitch = recvToGimbal(CONTENT2);
                    }
                }
                if (id == 2 || id == 130) {
                    msg.arg1 = 832;
                    SettingMotorActivity.motorRoll = recvToGimbal(CONTENT1);
                    if (SettingMotorActivity.hasCoefficients) {
                        SettingMotorActivity.coefficientRoll = recvToGimbal(CONTENT2);
                    }
                }
                if (id == 3 || id == 131) {
                    msg.arg1 = 833;
                    SettingMotorActivity.motorYaw = recvToGimbal(CONTENT1);
                    if (SettingMotorActivity.hasCoefficients) {
                        SettingMotorActivity.coefficientYaw = recvToGimbal(CONTENT2);
                    }
                }
                SettingMotorActivity.uIViewHandler.sendMessage(msg);

                break;
            case READ_STATE_HG:
                msg.what = READ_STATE_HG;
                // Each angle uses two bytes, low byte first. Battery and state are single unsigned
                // bytes, so the payload needs at least 10 bytes.
                ControlActivity.pitch = recvToGimbalDegree(CONTENT1, CONTENT2);
                ControlActivity.roll = recvToGimbalDegree(CONTENT3, CONTENT4);
                ControlActivity.yaw = recvToGimbalDegree(CONTENT5, CONTENT6);
                ControlActivity.batteryPercent = recvToGimbal(CONTENT7);
                ControlActivity.gimbalState = recvToGimbal(CONTENT8);
                System.out.println(TAG + "--- ControlActivity.batteryPercent:" + ControlActivity.batteryPercent);
                ControlActivity.uIViewHandler.sendMessage(msg);

                break;
            case READ_SETTING_HG:
                msg.what = READ_SETTING_HG;
                id = recvToGimbal(IDIndex);
                if (id == 1 || id == 129) {
                    msg.arg1 = 851;
                    SettingActivity.followPitch = recvToGimbal(CONTENT1);

                    SettingActivity.rockerPitch = recvToGimbal(CONTENT2);

                    SettingActivity.deadPitch = recvToGimbal(CONTENT3);
                }
                if (id == 2 || id == 130) {
                    msg.arg1 = 852;
                    SettingActivity.followRoll = recvToGimbal(CONTENT1);
                    SettingActivity.rockerRoll = recvToGimbal(CONTENT2);
                    SettingActivity.deadRoll = recvToGimbal(CONTENT3);
                }
                // ID 128 is also treated as yaw here. Only this axis carries the joystick
                // direction and the optional charging value.
                if (id == 128 || id == 3 || id == 131) {
                    msg.arg1 = 853;
                    SettingActivity.followYaw = recvToGimbal(CONTENT1);
                    SettingActivity.rockerYaw = recvToGimbal(CONTENT2);
                    SettingActivity.deadYaw = recvToGimbal(CONTENT3);
                    SettingActivity.joystickDirection = recvToGimbal(CONTENT4);
                    if (SettingActivity.hasCharging) {
                        SettingActivity.chargingFun = recvToGimbal(CONTENT5);
                    }
                }

                System.out.println(TAG + "CMD =  " + CMD + "arg1 = " + msg.arg1 + "data = " + recvToGimbal(CONTENT1) + " " + recvToGimbal(CONTENT2) + " " +
                        recvToGimbal(CONTENT3) + " chargingFun = " + SettingActivity.chargingFun);
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;
            case TRIM_READ_HG:
                msg.what = TRIM_READ_HG;
                msg.arg1 = 911;
                // Trims are read as signed bytes (-128 to 127), unlike the unsigned reads used
                // elsewhere.
                SettingActivity.pitchTrim = recvToGimbalInt(CONTENT1);
                SettingActivity.rollTrim = recvToGimbalInt(CONTENT2);

                System.out.println(TAG + "CMD =  " + "arg1 = " + msg.arg1 + "data = " + "\n" + recvToGimbal(CONTENT1) + " " +
                        recvToGimbal(CONTENT2));
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;
            case TRIM_WRITE_HG:
                msg.what = TRIM_WRITE_HG;
                id = recvToGimbal(IDIndex);
                if (id == 1 || id == 129) {
                    msg.arg1 = 921;
                }
                if (id == 2 || id == 130) {
                    msg.arg1 = 922;
                }
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;

            case SETTING_CHARGING_HG:
                Utils.isBackground(SettingActivity.context);

                    msg.what = SETTING_CHARGING_HG;
                    SettingActivity.uIViewHandler.sendMessage(msg);

                break;

            case GET_IMG_SN:
                msg.what = GET_IMG_SN;
                // Reads payload bytes 2 to 17, so it needs a payload of at least 18 bytes. A
                // single checked 20-byte packet gives only 14.
                if (dataListHGS != null) {
                    byte[] snData = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        snData[i] = dataListHGS.get(i + CONTENT1);
                    }
                    String sn = bytesToAscii(snData, 0, snData.length);
                    Bundle bundle = new Bundle();
                    bundle.putString("sn", sn);
                    msg.setData(bundle);
                    UpgradeActivity.uIViewHandler.sendMessage(msg);
                    System.out.println("GET_IMG_SN GET DATA finish");
                } else {
                    // Returning here skips the recvData reset at the end of the method.
                    return;
                }
                break;
            case SAVE_GYRO_ACC_CALIB_HG:
                msg.what = SAVE_GYRO_ACC_CALIB_HG;
                CalibAttActivity.uIViewHandler.sendMessage(msg);
                break;
            case CLOSE_POWER_HG:
                msg.what = CLOSE_POWER_HG;
                CalibAttActivity.uIViewHandler.sendMessage(msg);
                break;
            case SHUTDOWN_HG:
                msg.what = SHUTDOWN_HG;
                CalibAttActivity.uIViewHandler.sendMessage(msg);
                break;
            case INIT_GYRO_CALIB_HG:
                int  gyroCalibdata[] = new int[3];
                // Each pair is a signed 16-bit value, low byte first, cast from the float result.
                gyroCalibdata[0]= (int) recvToGimbal( CONTENT1 ,CONTENT2);
                gyroCalibdata[1]= (int) recvToGimbal( CONTENT3 ,CONTENT4);
                gyroCalibdata[2]= (int) recvToGimbal( CONTENT5 ,CONTENT6);
                CalibAttActivity.gyroCalib1= gyroCalibdata[0];
                CalibAttActivity.gyroCalib2= gyroCalibdata[1];
                CalibAttActivity.gyroCalib3= gyroCalibdata[2];
                msg.what = INIT_GYRO_CALIB_HG;
                CalibAttActivity.uIViewHandler.sendMessage(msg);
                break;
            case READ_GYRO_CALIB_HG:
                int  AttCalibdata[] = new int[3];
                AttCalibdata[0]= (int) recvToGimbal( CONTENT1 ,CONTENT2);
                AttCalibdata[1]= (int) recvToGimbal( CONTENT3 ,CONTENT4);
                AttCalibdata[2]= (int) recvToGimbal( CONTENT5 ,CONTENT6);
                CalibAttActivity.attCalib1= AttCalibdata[0];
                CalibAttActivity.attCalib2= AttCalibdata[1];
                CalibAttActivity.attCalib3= AttCalibdata[2];
                msg.what = READ_GYRO_CALIB_HG;
                CalibAttActivity.uIViewHandler.sendMessage(msg);
                break;


            case GET_IMG_VERSION:
                msg.what = GET_IMG_VERSION;
                // The two version numbers come from payload indexes 4 and 5.
                int version1 = recvToGimbal(CONTENT3);
                int version2 = recvToGimbal(CONTENT4);
                msg.what = GET_IMG_VERSION;
                msg.arg1 = version1;
                msg.arg2 = version2;
                UpgradeActivity.uIViewHandler.sendMessage(msg);
                System.out.println(TAG + "--- GET_IMG_VERSION :" + version1 + " " + version2);
                break;
            case UPGRADE_REQUEST_HG:
                int flag = recvToGimbal(CONTENT1);
                // A flag of 0xFF posts the request code. Any other flag posts what = -17, so the
                // handler gets a different code.
                if (flag == 0xFF) {
                    msg.what = UPGRADE_REQUEST_HG;
                } else {
                    msg.what = -17;
                }
                UpgradeActivity.uIViewHandler.sendMessage(msg);

                break;

            case SEND_DATA_HG:

                msg.what = SEND_DATA_HG;
                // Image IDs 1 to 3 are copied to arg1, with the frame number in arg2. Other IDs
                // leave both at 0.
                int img = recvToGimbal(IDIndex);
                int frameNum = recvToGimbal(CONTENT1);
                if (img == 0x01) {
                    msg.arg1 = 0x01;
                    msg.arg2 = frameNum;
                }
                if (img == 0x02) {
                    msg.arg1 = 0x02;
                    msg.arg2 = frameNum;
                }
                if (img == 0x03) {
                    msg.arg1 = 0x03;
                    msg.arg2 = frameNum;
                }
                UpgradeActivity.uIViewHandler.sendMessage(msg);
                break;

            case SETTING_SAVE_HG:
                msg.what = SETTING_SAVE_HG;
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;

            case CONTROL_MOTIONLAPSE_ROLL:
                msg.what = CONTROL_MOTIONLAPSE_ROLL;
                ControlActivity.uIViewHandler.sendMessage(msg);
                break;
            case SETTING_RESTORE_HG:
                msg.what = SETTING_RESTORE_HG;
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;

            case Rocker_DIR_SET_HG:
                msg.what = Rocker_DIR_SET_HG;
                msgNum = recvToGimbal(CONTENT1);
                System.out.println(TAG + "--- msgNum:" + msgNum);
                // 按返回的标志位映射界面ID
                if (msgNum == 1) {
                    msgNum = 451;
                } else if (msgNum == 2) {
                    msgNum = 452;
                } else if (msgNum == 4) {
                    msgNum = 454;
                } else if (msgNum == 8) {
                    msgNum = 458;
                } else if (msgNum == 16) {
                    msgNum = 4510;
                } else if (msgNum == 32) {
                    msgNum = 4520;
                } else {
                    msgNum = 4500;
                }
                msg.arg1 = msgNum;
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;

            case CONTROL_MOTIONLAPSE_START:
                msg.what = CONTROL_MOTIONLAPSE_START;
                // arg1 is a signed byte. The three angle pairs go to the handler as a double array
                // under the key "param".
                msg.arg1 = recvToGimbalInt(CONTENT1);
                double getdata[] = new double[3];
                Bundle b = new Bundle();
                getdata[0] = recvToGimbalDegree(CONTENT2, CONTENT3);
                getdata[1] = recvToGimbalDegree(CONTENT4, CONTENT5);
                getdata[2] = recvToGimbalDegree(CONTENT6, CONTENT7);
                b.putDoubleArray("param", getdata);
                msg.setData(b);
                ControlActivity.uIViewHandler.sendMessage(msg);
                break;
            case Lock_SPEED_SET_HG:
                msg.what = Lock_SPEED_SET_HG;
                // Same ID-to-code scheme as the other speed acks, offset by 490. For example, 0x83
                // gives 493.
                msgNum = recvToGimbal(IDIndex) & 0x7F; //返回0x8X状态
                msgNum = msgNum + 490;
                msg.arg1 = msgNum;
                SettingActivity.uIViewHandler.sendMessage(msg);
                break;
            case CONTROL_MOTIONLAPSE_WORK:
                msg.what = CONTROL_MOTIONLAPSE_WORK;
                msg.arg1 = recvToGimbalInt(CONTENT1);
                ControlActivity.uIViewHandler.sendMessage(msg);
                break;
            default:
                break;
        }
        // recvData is shared static state that the recvTo* helpers read. They only hold this
        // packet's payload until this point.
        recvData = new ArrayList<Byte>();
    }

    /**
     * Returns null for a null or empty array or an out-of-range slice. For example, offset 10 and
     * length 8 on 16 bytes fails because only 6 bytes remain.
     */
    public static String bytesToAscii(byte[] bytes, int offset, int dataLen) {
        if ((bytes == null) || (bytes.length == 0) || (offset < 0) || (dataLen <= 0)
                || (offset >= bytes.length) || ((bytes.length - offset) < dataLen)) {
            return null;
        }

        String asciiStr = null;
        byte[] data = new byte[dataLen];
        System.arraycopy(bytes, offset, data, 0, dataLen);
        // asciiStr stays null if the charset lookup throws.
        try {
            // ISO-8859-1 maps each byte to one char, so the string length equals dataLen. Every
            // Java runtime must support this charset.
            asciiStr = new String(data, "ISO8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        return asciiStr;
    }

    /**
     * Empties the list through its iterator, so it needs an iterator that supports remove.
     */
    public static void removeList(List<Byte> list) {
        Iterator<Byte> iter = list.iterator();
        while (iter.hasNext()) {
            iter.remove();
        }
    }

    /**
     * Entry point for raw bytes read from the serial port.
     */
    public static void handleData(byte[] data) {
        updateReceivedDataHG(data);
    }

    /*
     * 将收到的单个字节数据由HEX转换成INT类型
     */
    public static int hex2Int(byte data) {
        // Gives the unsigned value of the byte, 0 to 255. For example, byte -1 becomes "FF", which
        // parses to 255.
        return Integer.parseInt(HexDump.toHexString(data), 16);
    }

    /*
     * 逐个字节对比header中的两个字节与协议中约定的header值是否一致，如果不一致则抛掉
     * 把header之后的数据提取到一个新的List中，然后返回
     */
    public static List<Byte> dataCheckHGOK(byte[] data) {
        List<Byte> listRecv = new ArrayList<Byte>();
        // A local that shadows the static flag, so this check keeps no state between calls.
        int isDataOK = 0;

        // The loop body runs once because of the break at the end. The switch falls through from
        // case 0 to case 2 only while each header byte matches.
        for (int dataFlag = dataRecvNo0_head; dataFlag < dataRecvNo2_length_L; ) {
            try {
                switch (dataFlag) {
                    case 0:
                        // Comparing the hex strings gives the same result as comparing the two
                        // bytes directly.
                        if (!HexDump.toHexString(data[dataRecvNo0_head]).equals(HexDump.toHexString(HEAD_NO1_HG_B))) {
                            break;
                        }
                        dataFlag++;
                    case 1:
                        if (!HexDump.toHexString(data[dataRecvNo1_head]).equals(HexDump.toHexString(HEAD_NO2_HG_B))) {
                            break;
                        }
                        dataFlag++;
                        System.out.println("data:2");
                    case 2: // iD     ...
                        // No length or checksum is stripped here, so the payload starts at raw
                        // index 2. For example, a 6-byte packet gives 4 payload bytes.
                        int len = data.length;
                        for (int i = dataRecvNo2_length_L; i < len; ) {
                            listRecv.add(data[i]);
                            i++;
                            isDataOK = 1;
                        }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        }


        // A packet that is only the two header bytes also gives null, because the copy loop never
        // runs.
        if (isDataOK != 1)
            listRecv = null;
        return listRecv;
    }

    /**
     * A 20-byte packet whose checksum does not match is buffered and joined
     * with the next packet; otherwise the payload is returned directly.
     */
    public static List<Byte> dataCheckHGSOK(byte[] data) {

        List<Byte> listRecv = null;
        int bLength = data.length;

        // While a packet is buffered, the next packet is appended only if it is not 20 bytes long.
        // A 20-byte packet returns null and the buffer is kept.
        if (isDataOK == 1) {
            if (bLength != 20) {
                for (dataPointer = 0; dataPointer < bLength; dataPointer++) {
                    listData.add(data[dataPointer]);
                }

                listRecv = new ArrayList<Byte>();
                // The payload of the joined bytes runs from index 4 up to the last two bytes. For
                // example, 20 plus 8 bytes gives indexes 4 to 25. The joined checksum is not
                // checked.
                for (dataPointer = 4; dataPointer < listData.size() - 2; ) {
                    listRecv.add(listData.get(dataPointer));
                    dataPointer++;
                }

                listData = new ArrayList<Byte>();
                isDataOK = 0;
            }
        } else if (HexDump.toHexString(data[dataRecvNo0_head]).equals(HexDump.toHexString(HEAD_NO1_HG_A))
                && HexDump.toHexString(data[dataRecvNo1_head]).equals(HexDump.toHexString(HEAD_NO2_HG_A))) {  //heading

            // The header matched. Only 20-byte packets are checksummed.
            if (bLength == 20) {
                byte temp = 0;
                int i = 2;
                // Sums bytes 2 to 17 of a 20-byte packet in byte arithmetic, wrapping modulo 256,
                // and compares the sum with byte 18.
                while (i <= bLength - 3) {  //calculate the sum
                    temp += data[i];
                    i++;
                }

                if (data[bLength - 2] == temp) {
                    listRecv = new ArrayList<Byte>();
                    // Copies payload bytes 4 to 17, skipping the header, the length bytes and the
                    // last two bytes.
                    dataPointer = 4;
                    while (dataPointer < bLength - 2)
                    {
                        listRecv.add(data[dataPointer]);
                        dataPointer++;
                    }
                } else {
                    // A failed checksum is treated as the first half of a split packet and kept
                    // for the next call.
                    isDataOK = 1;

                    for (dataPointer = 0; dataPointer < bLength; dataPointer++) {
                        listData.add(data[dataPointer]);
                    }

                    longData = new byte[data.length];

                    System.arraycopy(data, 0, longData, 0, data.length);  //keep a copy of the received data
                }
            } else {

                // Other lengths skip the checksum. For example, a 10-byte packet gives payload
                // bytes 4 to 7, and a packet shorter than 7 bytes gives fewer than two.
                listRecv = new ArrayList<Byte>();
                dataPointer = 4; //偏移，从第四位开始取值
                while (dataPointer < bLength - 2) //将数据中所要的部分数据存入List中
                {
                    listRecv.add(data[dataPointer]);
                    dataPointer++;
                }
            }
        }
        return listRecv;
    }

    /*
     * 计算校验位
     */
    public static byte getCheckSum(List<Byte> list) {
        // The byte sum wraps. For example, 0x80 plus 0x90 gives 0x10. This matches the inline sum
        // in dataCheckHGSOK.
        byte temp = 0;
        for (Byte datapoint : list) {
            temp += datapoint;
        }
        return temp;
    }

    /*
     * 取出接收数据中的命令字，数据为空时返回0
     */
    public static byte dataCheckStateHG(List<Byte> list) {
        // A non-null list shorter than two elements throws IndexOutOfBoundsException.
        byte cmd;
        // A null list gives 0. Otherwise the CMD byte.
        if (list == null) {
            cmd = 0;
        } else {
            cmd = list.get(CMDIndex);
        }

        return cmd;
    }

    /*
     * 原始字节按有符号数转INT，适用为 -128~127
     */
    public static int recvToGimbalInt(int x) {
        // Unboxes the signed byte. For example, 0xFE gives -2.
        return recvData.get(x);
    }

    /*
     * 十进制云台方向数据，只有一个字节，0-255
     */
    public static int recvToGimbal(int x) {
        /*
         * Integer.parseInt(string, int)是把string看成参2数进制的数，然后把它转换成10进制的数
         */
        return Integer.parseInt(HexDump.toHexString(recvData.get(x)), 16);
    }

    /*
     * 云台姿态数据转换，两个字节，合并后每182单位为1度，转化成 -180~180 度
     */
    public static float recvToGimbalDegree(int x, int y) {
        // Builds an unsigned 16-bit value from 0 to 65535 and divides it by 182, giving roughly 0
        // to 360.08 degrees.
        int ix, iy;
        float recvxy;

        /*
         * Integer.parseInt(string, int)是把string看成参2数进制的数，然后把它转换成10进制的数
         * return type is int
         */

        ix = Integer.parseInt((HexDump.toHexString(recvData.get(x))), 16);
        // The high byte is shifted into bits 8 to 15. OR works here because the low byte never
        // exceeds 0xFF.
        iy = Integer.parseInt((HexDump.toHexString(recvData.get(y))), 16) << 8;
        recvxy = iy | ix;
        //65536/360≈182
        recvxy = (float) (recvxy / 182.0);
        // Values above 180 wrap to negative angles. For example, 0xC000 is 49152, which is 270.07,
        // which becomes -89.93. 0x4000 gives 90.02.
        if (recvxy > 180) {
            recvxy = recvxy - 360;
        }

        return recvxy;
    }

    /*
     * 两个字节（低字节在前）合并成有符号的16位数值
     */
    public static float recvToGimbal(int x, int y) {
        // Combines the two bytes, low byte first, and then maps them to a signed value.
        int ix, iy;
        float recvxy;

        /*
         * Integer.parseInt(string, int)是把string看成参2数进制的数，然后把它转换成10进制的数
         * return type is int
         */

        ix = Integer.parseInt((HexDump.toHexString(recvData.get(x))), 16);
        iy = Integer.parseInt((HexDump.toHexString(recvData.get(y))), 16) * 256;
        recvxy = ix + iy;
        // Values above 32768 become negative. For example, 0xFFFF gives -1, but exactly 32768
        // stays positive.
        if (recvxy > 32768) {
            recvxy = recvxy - 65536;
        }

        System.out.println(TAG + "result " + recvxy);
        return recvxy;
    }
}
