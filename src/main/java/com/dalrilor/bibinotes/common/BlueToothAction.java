/*
 * Holds the action strings that broadcasts between screens and the Bluetooth layer are sent under.
 * The first group asks the connection side to act: connect, scan, bind, send data or start the
 * heartbeat. The second group reports back: pen data updates, scan results, GATT state, sensor
 * readings and cartridge state. A sender and its receiver must use the same constant, because an
 * IntentFilter only matches an exact action string.
 */
package com.dalrilor.bibinotes.common;

public class BlueToothAction {
	// 连接 设备界面
	public final static String ACTION_DISCONNECTED = "ACTION_DISCONNECTED";
	public final static String ACTION_CONNECT = "ACTION_CONNECT";
	public final static String ACTION_BINDPHONE = "ACTION_BINDPHONE";
	public final static String ACTION_ASK_BINDPHONE = "ACTION_ASK_BINDPHONE";
	public final static String ACTION_SEND_DATA = "ACTION_SEND_DATA";
	public final static String ACTION_SCAN = "ACTION_SCAN";
	public final static String ACTION_SCAN_TO_CONNECT = "ACTION_SCAN_TO_CONNECT";
	public final static String ACTION_STOP_SCAN = "ACTION_STOP_SCAN";
	/**
	 * This is a different string from ACTION_STOP_SCAN, so a receiver registered for one does not
	 * get the other.
	 */
	public final static String ACTION_SCAN_STOP = "ACTION_SCAN_STOP";
	public final static String ACTION_AUTOCONNECTION = "ACTION_AUTOCONNECTION";
	public final static String ACTION_UPDATEDEVICE = "ACTION_UPDATEDEVICE";
	public final static String ACTION_START_HEARTBEAT = "ACTION_START_HEARTBEAT";
	public final static String ACTION_SEND_RESPON_STATUS = "ACTION_SEND_RESPON_STATUS";

	// notify接收界面
	public final static String TEXT_RECIEDATA = "TEXT_RECIEDATA";
	public final static String ACTION_UPDATEPENDATA = "ACTION_UPDATEPENDATA";
	public final static String ACTION_FIRMWARE_VERSION = "ACTION_FIRMWARE_VERSION";

	public final static String ACTION_TEXT_DATA = "ACTION_TEXT_DATA";
	public final static String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
	public final static String ACTION_RECIEVE_DBUFF = "ACTION_RECIEVE_DBUFF";
	public final static String ACTION_RECIEVE_VIDEO = "ACTION_RECIEVE_VIDEO";
	public final static String ACTION_REFRESH_LOSSDATAPROCESS = "ACTION_REFRESH_LOSSDATAPROCESS";

	public static final String ACTION_RESULT_SCANDEVICE = "ACTION_RESULT_SCANDEVICE";
	public static final String ACTION_RESULT_SCANDEVICE_MYMAC = "ACTION_RESULT_SCANDEVICE_MYMAC";
	public static final String ACTION_RESULT_SCANDEVICE_NOTFOUND = "ACTION_RESULT_SCANDEVICE_NOTFOUND";
	/**
	 * GATT is the Bluetooth Low Energy attribute protocol; these three report its connection and
	 * service discovery state.
	 */
	public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "DEVICE_DOES_NOT_SUPPORT_UART";

	/** 加速度传感器数据 */
	public static final String ACTION_ACCELEROMETER_DATA = "ACTION__ACCELEROMETER_DATA";

	public static final String ACTION_CARTRIDGE_STATE = "ACTION_CARTRIDGE_STATE";

	/** dfu 返回 */
	public static final String ACTION_CARTRIDGE_PenResEnterDFUSucc = "ACTION_CARTRIDGE_PenResEnterDFUSucc";
}
