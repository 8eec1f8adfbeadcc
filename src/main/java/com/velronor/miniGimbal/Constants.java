/*
 * Shared constants for a handheld gimbal app that talks over Bluetooth LE: model codes and the
 * advertised names that map to them, connection state codes, broadcast action strings, frame
 * header and command bytes for the HG protocol, timer values and GATT UUIDs. Fields of an
 * interface are implicitly public static final, so implementing or importing classes read them as
 * compile-time constants. Senders and parsers must agree on every value byte for byte.
 */
package com.velronor.miniGimbal;

import java.util.UUID;

public interface Constants {
    
    String MODE_DGS = "DGS";
    String MODE_HGS = "HGS";
    String MODE_HG5 = "HG5";
    String MODE_XG1 = "XG1";
    String MODE_DG1 = "DG1";

    /**
     * Advertised BLE names paired with the short model codes above; HGS and HG5 each have more
     * than one name here.
     */
    String MODE_HG5_BLE = "GIMBAL_11";

    String MODE_XG1_BLE = "GIMBAL_12";
    String MODE_DG1_BLE = "GIMBAL_31";
    String MODE_DGS_BLE = "GIMBAL_32";
    String MODE_HGS_BLE1 = "GIMBAL_14";
    String MODE_HGS_BLE2 = "GIMBAL_15";
    String MODE_HG5_BLE_1 = "miniGimbal_R";
    String MODE_HG5_BLE_2 = "GIMBAL_FF";

    String MODE_ISTEADY_GEAR = "iSteady Gear";

    int REQUEST_SELECT_DEVICE = 1;
    int REQUEST_ENABLE_BT = 2;
    int UART_PROFILE_READY = 10;
    int UART_PROFILE_CONNECTED = 20;
    int UART_PROFILE_DISCONNECTED = 21;
    int STATE_OFF = 10;


    /*手持云台*/
    String TAG = "ll---miniGimbal----";
    String DEVICE_DOES_NOT_SUPPORT_UART = "com.example.bluetooth.le.DEVICE_DOES_NOT_SUPPORT_UART";


    /*蓝牙连接状态*/
    int STATE_DISCONNECTED = 0;
    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;

    /*固件升级*/
    String UPDATE_FILE = "HGS_V1.008_t5_20181121.3vast";
    String UPDATE_VERSION = "1.008";

    /*call broadcast*/
    String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	
	/*HG*/
	byte BLE_HOST = (byte) 0x00;
	byte BLE_CLIENT = (byte) 0x80;

    /**
     * Two-byte frame headers in three variants; the B and U variants share the first byte 0xBB, so
     * only the second byte (0x66 or 0x77) tells them apart.
     */
    byte HEAD_NO1_HG_A = (byte) 0xAA;
	byte HEAD_NO2_HG_A = (byte) 0x55;
	byte HEAD_NO1_HG_B = (byte) 0xBB;
	byte HEAD_NO2_HG_B = (byte) 0x66;
	byte HEAD_NO1_HG_U = (byte) 0xBB;
	byte HEAD_NO2_HG_U = (byte) 0x77;

	byte ID_80_HG = (byte) 0x80;
	byte ID_81_HG = (byte) 0x81;
	byte ID_82_HG = (byte) 0x82;
	byte ID_83_HG = (byte) 0x83;

	byte ID_01_HG = (byte) 0x01;
	byte ID_02_HG = (byte) 0x02;
	byte ID_03_HG = (byte) 0x03;

	int DATA_HG = 0x01;
	byte SEND_DATA_HG = (byte) 0xE3;
	byte End_No_HG = (byte) 0xFF;

	/******************************************/

	byte CLOSE_POWER_HG = (byte) 0x01;
	byte BLE_CONNECT_HG = (byte) 0x4D;
	byte SHUTDOWN_HG = (byte) 0x02;
    byte REVERSE_HG = (byte) 0x4E;
    byte GET_IMG_VERSION = (byte) 0x34;
    byte INRETURN_HG = (byte) 0x47;
	
	/******************************************/
	
	byte TRIM_READ_HG = (byte) 0x91;
	byte TRIM_WRITE_HG = (byte) 0x92;
	byte INIT_GYRO_CALIB_HG = (byte) 0x40;
	/**
	 * READ_GYRO_CALIB_HG and CALIB_ACC_CALIB_HG below both equal 0x41, so a byte on the wire
	 * cannot be mapped back to one of these names without other context.
	 */
	byte READ_GYRO_CALIB_HG = (byte) 0x41;
	byte UP_CALIB_HG = (byte) 0x36;
	byte DOWN_CALIB_HG = (byte) 0x37;
	byte LEFT_CALIB_HG = (byte) 0x39;
	byte RIGHT_CALIB_HG = (byte) 0x3A;
	byte CENTEN_CALIB_HG = (byte) 0x38;
	byte CALIB_ACC_CALIB_HG = (byte) 0x41;
	
	byte SAVE_INIT_CALIB_HG = (byte) 0xF4;
	byte SAVE_GYRO_ACC_CALIB_HG = (byte) 0xF3;
	
	byte READ_STATE_HG = (byte) 0x84;
	byte READ_SETTING_HG = (byte) 0x85;

	/**
	 * MOTOR_READ_HG, MOTOR_WRITE_HG, Rocker_SPEED_SET_HG and Dead_VALUE_SET_HG take the same
	 * values as ID_83_HG, ID_81_HG, ID_80_HG and ID_82_HG.
	 */
	byte MOTOR_READ_HG = (byte) 0x83;
	byte MOTOR_WRITE_HG = (byte) 0x81;
	
	byte Rocker_SPEED_READ_HG = (byte) 0x4A;
	byte Rocker_SPEED_SET_HG = (byte) 0x80;
	/**
	 * Read and set use the same byte 0x45 here.
	 */
	byte Rocker_DIR_READ_HG = (byte) 0x45;
	byte Rocker_DIR_SET_HG = (byte) 0x45;
	
	byte FOLLOW_SPEED_SET_HG = (byte) 0x30;
	byte FOLLOW_SPEED_READ_HG = (byte) 0x32;
	
	byte Lock_SPEED_SET_HG = (byte) 0x49;
	/**
	 * Lock_SPEED_READ_HG and SETTING_RESTORE_HG share 0x4C.
	 */
	byte Lock_SPEED_READ_HG = (byte) 0x4C;
	
	byte Dead_VALUE_SET_HG = (byte) 0x82;
	byte Dead_VALUE_READ_HG = (byte) 0x4B;

	byte MODE_SETTING_HG = (byte) 0x20;
	byte SETTING_CHARGING_HG = (byte) 0x96;
	byte SETTING_SAVE_HG = (byte) 0xF1;
	byte SETTING_RESTORE_HG = (byte) 0x4C;
	byte READ_MODE_HG = (byte) 0x44;
	byte ROCKER_HG = (byte) 0x64;
	byte UPGRADE_REQUEST_HG = (byte) 0xE0;
	byte UPGRADE_RANGE_HG = (byte) 0x93;

	byte GET_IMG_SN = (byte) 0x9c;

    byte CONTROL_MOTIONLAPSE_ROLL = (byte)0x98;
    byte CONTROL_MOTIONLAPSE_TIME = (byte)0x99;
    byte CONTROL_MOTIONLAPSE_START = (byte)0x48;
    byte CONTROL_MOTIONLAPSE_WORK = (byte)0x4a;

	int ADD_SUB_TIMER = 150;
	int ADD_SUB_PERIOD = 200;
	int ADD_SUB_DELAY = 200;
	int ADD_SUB_COUNT = 10;

	int THREAD_TIME = 100;
	
	String COM_URL = "http://www.vendor.example";

    //Services
    UUID SERVIE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9b");
    UUID RED_LIGHT_CONTROL_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9b");
    UUID RED_LIGHT_CONTROL_UUID_TWO = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9b");
    /**
     * Bluetooth SIG 16-bit assigned numbers placed on the base UUID
     * 0000xxxx-0000-1000-8000-00805f9b34fb: 0x1804 Tx Power service, 0x2A07 Tx Power Level, 0x2902
     * Client Characteristic Configuration descriptor (written to enable notifications), 0x2A26
     * Firmware Revision String, and 0x180A Device Information service.
     */
    UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    //UUID for the UART BTLE client characteristics
    UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9b");
    UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9b");
    UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9b");
}
