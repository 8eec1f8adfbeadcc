/*
 * Routes gimbal commands into one of two frame formats and queues the bytes for the link service,
 * keeping connection and product state in static fields. When product equals "HGS", the default,
 * the setSendData_N methods pass an array of id, cmd and contents to DataSendBase.dataHGS_Command.
 * Otherwise they fill DataSendBase's static fields and build the short frame. Both paths end in
 * sendData, which wraps each array in a new DataSendBase and adds it to ProductActivity.mService.
 */
package com.velronor.miniGimbal;

public class DataUtils {

    private static DataUtils instance = null;
    private static int mState = Constants.UART_PROFILE_DISCONNECTED;
    private static String product = "HGS";
    private static String connectDev;
    private static String devName;
    private static int devNameMode;

    private DataUtils() {
    }

    /**
     * Lazily creates the single instance; all state here is static, so the instance carries none.
     */
    public static DataUtils getInstance() {
        if (instance == null) {
            instance = new DataUtils();
        }
        return instance;
    }

    public static String getConnectDev() {
        return connectDev;
    }

    public static void setConnectDev(String connectDev) {
        DataUtils.connectDev = connectDev;
    }

    public static String getProduct() {
        return product;
    }

    public static void setProduct(String product) {
        DataUtils.product = product;
    }

    public static String getDevName() {
        return devName;
    }

    public static void setDevName(String devName) {
        DataUtils.devName = devName;
    }

    public static int getDevNameMode() {
        return devNameMode;
    }

    public static void setDevNameMode(int devNameMode) {
        DataUtils.devNameMode = devNameMode;
    }

    public static int getmState() {
        return mState;
    }

    public static void setmState(int state) {
        mState = state;
    }

    /**
     * The int arguments are cast to byte and keep only their low 8 bits, so 300 becomes 44. On the
     * HGS path the call blocks about 40 ms per 20-byte chunk.
     */
    public static void setSendData_3(int id, byte cmd, int content1,
                                     int content2, int content3) {
        if (DataUtils.getProduct().equals("HGS")) {
            byte content[] = {(byte) id, (byte) cmd, (byte) content1,
                    (byte) content2, (byte) content3};
            DataSendBase.dataHGS_Command(content);
        } else {
            // These statics are shared by every non-HGS sender, so they are written just before
            // dataHG_3 reads them.
            DataSendBase.ID_HG = (byte) id;
            DataSendBase.CMD_HG = cmd;
            DataSendBase.CONTENT1_HG = (byte) content1;
            DataSendBase.CONTENT2_HG = (byte) content2;
            DataSendBase.CONTENT3_HG = (byte) content3;
            DataUtils.sendData(DataSendBase.dataHG_3());
        }
    }

    public static void setSendData_2(int id, byte cmd, int content1, int content2) {
        if (DataUtils.getProduct().equals("HGS")) {
            byte content[] = {(byte) id, (byte) cmd, (byte) content1,
                    (byte) content2};
            DataSendBase.dataHGS_Command(content);
        } else {
            DataSendBase.ID_HG = (byte) id;
            DataSendBase.CMD_HG = cmd;
            DataSendBase.CONTENT1_HG = (byte) content1;
            DataSendBase.CONTENT2_HG = (byte) content2;
            DataUtils.sendData(DataSendBase.dataHG_2());
        }
    }

    public static void setSendData_1(int id, byte cmd, int content) {
        if (DataUtils.getProduct().equals("HGS")) {
            byte content1[] = {(byte) id, (byte) cmd, (byte) content};
            DataSendBase.dataHGS_Command(content1);

        } else {
            DataSendBase.ID_HG = (byte) id;
            DataSendBase.CMD_HG = cmd;
            DataSendBase.CONTENT1_HG = (byte) content;
            DataUtils.sendData(DataSendBase.dataHG_1());
        }
    }

    public static void setSendData_0(int id, byte cmd) {
        if (DataUtils.getProduct().equals("HGS")) {
            byte content[] = {(byte) id, (byte) cmd};
            DataSendBase.dataHGS_Command(content);
        } else {
            DataSendBase.ID_HG = (byte) id;
            DataSendBase.CMD_HG = cmd;
            DataUtils.sendData(DataSendBase.dataHG_0());
        }
    }

    /**
     * Does nothing when mService is null and swallows any exception, so a failed send is silent.
     * After queuing, it starts the service's looper thread.
     */
    public static void sendData(byte[] content) {

        try {
            if (ProductActivity.mService != null) {
                DataSendBase dataBase = new DataSendBase();
                dataBase.setUpdateData(content);
                ProductActivity.mService.addMessage(dataBase);
                ProductActivity.mService.startLooperThread();
            }
        } catch (Exception e) {
        }
    }
}
