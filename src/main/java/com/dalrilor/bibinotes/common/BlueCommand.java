/*
 * Builds commands for the pen and parses its replies. Most outgoing calls do not touch the radio:
 * they broadcast an Intent whose action is a BlueToothAction constant, with extras such as
 * "address" or a "data" byte array, and the receiver of that action does the work. Command frames
 * are a type byte and a command byte, followed by the payload. getNostatusData dispatches each
 * incoming frame on its command byte, stores pen fields through updatePen, and answers with
 * further broadcasts.
 */
package com.dalrilor.bibinotes.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrilor.bibinotes.model.Pen;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class BlueCommand {
	static int countlost;
	static int lastbt;
	static int tttext = 1;

	/**
	 * The receiver reads the target MAC from the "address" extra; scantoconnect uses the same key.
	 */
	public static void connect(Context context, String mac) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_CONNECT);
		serviceIntent.putExtra("address", mac);
		context.sendBroadcast(serviceIntent);
	}

	public static void stopscan(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_STOP_SCAN);
		context.sendBroadcast(serviceIntent);
	}

	public static void scantoconnect(Context context, String mac) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SCAN_TO_CONNECT);
		serviceIntent.putExtra("address", mac);
		context.sendBroadcast(serviceIntent);
	}

	public static void scantoScan(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SCAN);
		context.sendBroadcast(serviceIntent);
	}

	public static byte[] senddecodeingrate(Context context, byte rate) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		// The frame is type 0x00, command 0x12, then the rate byte. The same bytes are returned so
		// the caller can log or reuse them.
		byte[] bytes = new byte[3];
		bytes[0] = (byte) 0x00;
		bytes[1] = (byte) 0x12;
		bytes[2] = (byte) rate;
		serviceIntent.putExtra("data", bytes);
		context.sendBroadcast(serviceIntent);
		return bytes;
	}

	/**
	 * 断开连接
	 * 
	 * @param context
	 */
	public static void disconnect(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_DISCONNECTED);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 发送设备device
	 * 
	 * @param context
	 */
	public static byte[] getsendDevice(Context context) {
		// DeviceOnlyIdUtils supplies an id for this phone, which is framed as command 0x0c. The
		// frame is only returned, not broadcast, so the caller must send it.
		String onlyid = DeviceOnlyIdUtils.getOnlyID(context);

		byte[] bytes = sendcommon(0, 0x0c, onlyid);
		Log.d("getbluedata ", "getbluedata getsendDevice " + onlyid);
		return bytes;
	}

	/**
	 * 发送蓝牙命令
	 */

	public static byte[] sendcommon(int type, int command, String message) {
		// Byte 0 is the type and byte 1 the command, followed by the message converted by
		// UtilMethod.toByteArray. Both header values are cast, so only their low 8 bits survive;
		// for example, 0x10C becomes 0x0C.
		byte[] bytes = UtilMethod.toByteArray(message);
		byte[] alldata = new byte[2 + bytes.length];
		alldata[0] = (byte) type;
		alldata[1] = (byte) command;
		UtilMethod.byteadd(alldata, bytes, 2);
		return alldata;
	}

	/**
	 * 发送蓝牙命令
	 */

	public static byte[] sendcommon(int type, int command, byte[] bytes) {

		// Same framing for a ready byte payload. An empty payload gives just the two header bytes.
		byte[] alldata = new byte[2 + bytes.length];
		alldata[0] = (byte) type;
		alldata[1] = (byte) command;
		UtilMethod.byteadd(alldata, bytes, 2);
		return alldata;
	}

	public static void bindPnone(Context context, String macadress, String name) {
		// MAC and name travel in the "mac" and "name" extras, unlike the "address" key that
		// connect uses.
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_BINDPHONE);
		serviceIntent.putExtra("mac", macadress);
		serviceIntent.putExtra("name", name);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 获取全量版本
	 */
	public static void getFullVersion(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		// The receiver gets a zero-length data array. dfucommon, setDecodeRate, setPackageLength,
		// setFlash and setAutoText send the same empty payload.
		byte[] bytes = new byte[0];
		serviceIntent.putExtra("data", bytes);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 是否绑定
	 * 
	 * @param context
	 */
	public static void askbindPnone(Context context, String macadress, String name,
			String message) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_ASK_BINDPHONE);
		serviceIntent.putExtra("mac", macadress);
		serviceIntent.putExtra("name", name);

		// The "value" extra carries the text passed in, which getNostatusData takes from the pen's
		// command 9 frame.
		serviceIntent.putExtra("value", message);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 发送时间
	 * 
	 * @param context
	 */

	public static void sendTime(Context context, int adddate) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		// The frame is 10 bytes: 0x00, command 0x02, the year in two bytes from UtilMethod.toHH2,
		// then month, day, weekday, hour, minute and second at one byte each.
		byte[] bytes = new byte[10];
		bytes[0] = 0x00; //
		bytes[1] = 0x02; // 命令位
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// With adddate 1 the time sent is 8 hours on, and the date moves with it.
		if (adddate == 1) {
			cal.add(Calendar.HOUR_OF_DAY, 8);
		}
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is 0.
		int month = cal.get(Calendar.MONTH);

		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekDay runs from 0 to 6.
		int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int displayMonth = month + 1;
		// 日志打印
		DebugUtil.sendText(context, "" + year + "-" + displayMonth + "-" + day + "  "
				+ hour + "  " + minute + "  " + second + "  " + weekDay);
		Log.d("sendTime ",
				"time$$$####  sendTime  " + year + "-" + displayMonth + "-" + day
						+ "  " + hour + "  " + minute + "  " + second + "  "
						+ weekDay);

		// 只有 adddate == 1 时月份按从 1 开始发送
		if (adddate == 1) {
			// For example, in March the frame carries 3 when adddate is 1 and 2 otherwise.
			month = displayMonth;
		}

		byte[] yearb = UtilMethod.toHH2(year);
		byte monthb = UtilMethod.inttobyte(month);
		byte dayb = UtilMethod.inttobyte(day);
		byte weekdayb = UtilMethod.inttobyte(weekDay);
		byte hourb = UtilMethod.inttobyte(hour);
		byte minuteb = UtilMethod.inttobyte(minute);
		byte secondb = UtilMethod.inttobyte(second);
		byte[] datetimes = { monthb, dayb, weekdayb, hourb, minuteb, secondb };
		// The year fills bytes 2-3 and the six one-byte fields fill bytes 4-9, which uses the
		// whole array exactly.
		UtilMethod.byteadd(bytes, yearb, 2);
		UtilMethod.byteadd(bytes, datetimes, 4);
		serviceIntent.putExtra("data", bytes);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 解绑
	 * 
	 * @param context
	 */
	public static void unbindPnone(Context context, String phonenum) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		byte[] alldata;
		// When Util.isStringNull accepts phonenum, no data extra is attached and the broadcast
		// goes out without a payload.
		if (!Util.isStringNull(phonenum)) {
			byte[] bytes = UtilMethod.toByteArray(phonenum);
			alldata = new byte[bytes.length + 2];
			alldata[0] = 0x00;
			// 11 is command 0x0b; sendresponsephone uses the same layout with 0x0a.
			alldata[1] = 11;
			UtilMethod.byteadd(alldata, bytes, 2);
			serviceIntent.putExtra("data", alldata);
		}
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 升级笔维
	 */
	public static void updateDevice(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_UPDATEDEVICE);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 自定义命令
	 * 
	 * @param context
	 */
	public static void dfucommon(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		byte[] bytes = new byte[0];
		serviceIntent.putExtra("data", bytes);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 发送数据
	 * 
	 * @param context
	 * @param senddata
	 */
	public static void sendData(Context context, byte[] senddata) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		serviceIntent.putExtra("data", senddata);
		context.sendBroadcast(serviceIntent);
	}

	public static void delayUpdate(Context context, String macadress,
			String deviceVersion, int type) {
		// Each retry waits 2 seconds on a new thread. updatePen schedules another retry whenever
		// the pen is still missing, so retries repeat until a Pen for this MAC exists.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updatePen(context, macadress, deviceVersion, type);
			}
		}).start();

	}

	/**
	 * 更新笔维
	 */
	public static void updatePen(Context context, String macadress,
			String deviceVersion, int type) {
		Log.d("setIsopenupload ", "updatePen " + macadress + "  " + type);
		// Pen.selectOne looks up the stored pen by MAC. If it is absent, the value is retried
		// later rather than dropped.
		Pen pen = Pen.selectOne(macadress);
		if (null == pen) {
			delayUpdate(context, macadress, deviceVersion, type);
			return;
		}
		// type picks which Pen field receives deviceVersion. getNostatusData passes 0, 3, 5 and
		// 17, never 6. Any other type saves the pen unchanged and still broadcasts the update.
		switch (type) {
		case 3:// 电量数
			pen.setPow(deviceVersion);

			break;
		case 0:// 硬件版本
			pen.setProtocalversion(deviceVersion);
			break;
		case 5:// 硬件程序版本
			pen.setDeviceversion(deviceVersion);
			Log.d("DEVICE_VERSION", "" + deviceVersion);
			Intent intent_upfirmware = new Intent(
					BlueToothAction.ACTION_FIRMWARE_VERSION);
			intent_upfirmware.putExtra("device_version", deviceVersion);
			intent_upfirmware.putExtra("mac", macadress);
			context.sendBroadcast(intent_upfirmware);
			break;
		case 6:// 剩余进度
			pen.setRemainingprocess(deviceVersion);
			break;
		case 17:// 是否上传数据
			// The pen reports "0" for upload on; any other value, such as "1", turns it off. A
			// null deviceVersion throws NullPointerException here.
			if (deviceVersion.equals("0")) {
				pen.setIsopenupload(true);
			} else {
				pen.setIsopenupload(false);
			}
			Log.d("setIsopenupload ", "setIsopenupload " + deviceVersion);
			break;
		}
		// The pen is saved before ACTION_UPDATEPENDATA goes out, so listeners that read the Pen
		// then see the new value.
		pen.save();
		Intent serviceIntentpowerget = new Intent(
				BlueToothAction.ACTION_UPDATEPENDATA);
		context.sendBroadcast(serviceIntentpowerget);
	}

	/**
	 * 回复手机号码
	 */
	public static void sendresponsephone(Context context, String phonenum) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		byte[] alldata;
		if (!Util.isStringNull(phonenum)) {
			byte[] bytes = UtilMethod.toByteArray(phonenum);
			alldata = new byte[bytes.length + 2];
			alldata[0] = 0x00;
			alldata[1] = 0x0a;
			UtilMethod.byteadd(alldata, bytes, 2);
			serviceIntent.putExtra("data", alldata);
		} else {
			byte[] bytes = new byte[0];
			serviceIntent.putExtra("data", bytes);
		}
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 发送心跳包
	 * 
	 * @param context
	 */
	public static void sendHeartbeat(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_START_HEARTBEAT);
		context.sendBroadcast(serviceIntent);
	}

	public static void sendResponStatus(Context context, byte[] data) {
		// Frames shorter than 3 bytes have no status byte and are ignored.
		if (data == null || data.length < 3) {
			return;
		}
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_RESPON_STATUS);
		byte com_status = data[2];
		serviceIntent.putExtra("status", com_status);
		Log.d("RESPON_STATUS ", "ACTION_SEND_RESPON_STATUS data " + com_status);
		// The guard above means this check always passes. The phone text spans the data.length - 3
		// bytes after index 2, so a 3-byte frame gives none.
		if (data.length > 2) {
			String phonename = UtilMethod.getStringFromBytes(data, 3,
					data.length - 3);
			serviceIntent.putExtra("phone", phonename);
			serviceIntent
					.putExtra("mac", Constants.connect_mac);
			serviceIntent
					.putExtra("name", Constants.connect_name);
			Log.d("RESPON_STATUS ", "ACTION_SEND_RESPON_STATUS phone "
					+ phonename);
		}
		// The connection is marked as identified before the status broadcast goes out.
		Constants.connect_identify= true;
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 
	 * Description：解码率
	 * 
	 * @param context
	 * @return void
	 */
	public static void setDecodeRate(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		byte[] bytes = new byte[0];
		serviceIntent.putExtra("data", bytes);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 
	 * Description：设置包长
	 * 
	 * @param context
	 * @return void
	 */
	public static void setPackageLength(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		byte[] bytes = new byte[0];
		serviceIntent.putExtra("data", bytes);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 
	 * Description：手电筒
	 * 
	 * @param context
	 * @return void
	 */
	public static void setFlash(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		byte[] bytes = new byte[0];
		serviceIntent.putExtra("data", bytes);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 
	 * Description：是否上传数据
	 * 
	 * @return void
	 */
	public static void setAutoText(Context context) {
		Intent serviceIntent = new Intent(BlueToothAction.ACTION_SEND_DATA);
		byte[] bytes = new byte[0];
		serviceIntent.putExtra("data", bytes);
		context.sendBroadcast(serviceIntent);
	}

	/**
	 * 反配该设备
	 * 
	 * @param macadress
	 */
	public static void unpairDevice(String macadress) {
		try {
			Log.d("unpairDevice", "unpairDevice " + macadress);
			// removeBond is not public API, so it is looked up and called by reflection. Any
			// failure, including an invalid MAC or no adapter, lands in the catch and is only
			// reported through DebugUtil.
			BluetoothDevice bluetoothDevice = BluetoothAdapter
					.getDefaultAdapter().getRemoteDevice(macadress);
			Method m = bluetoothDevice.getClass().getMethod("removeBond",
					(Class[]) null);
			m.invoke(bluetoothDevice, (Object[]) null);
			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// 通过MAC地址，来找到蓝牙设备
			BluetoothDevice device1 = m_BluetoothAdapter
					.getRemoteDevice(macadress);
			// 返回推送设备蓝牙名字
			if(null!=device1){
				Log.d("unpairDevice", "unpairDevice " + "device1 "+device1.getName()+" 11 ");
			}
			// 判断是否已经配对
			if (m_BluetoothAdapter.getBondedDevices().contains(device1)) {
				Log.d("unpairDevice", "unpairDevice "+"device1 contains 11 ");
			} else {
				Log.d("unpairDevice", "unpairDevice "+"device1 not contains 11 ");
			}
		} catch (Exception e) {
			DebugUtil.showError("unpairDevice ", e.getMessage());
		}
	}

	/**
	 * Description：解析数据
	 * 
	 * @param context
	 * @param bytes
	 * @param macadress
	 * @param name
	 * @return void
	 */
	public static void getNostatusData(Context context,byte[] bytes,String macadress,String name) {
		// A frame needs at least a type byte and a command byte, and bytes[1] selects the handler.
		if (bytes == null || bytes.length < 2) {
			return;
		}
		Log.d("setIsopenupload ", "getNostatusData  " + bytes[1] + "  "
				+ 17 + "  "
				+ (17 == bytes[1]));

		switch (bytes[1]) {
		case 0:// 硬件版本
			// The hardware version is 6 bytes of text at offset 2, so frames under 8 bytes are
			// skipped.
			if (bytes.length < 8) {
				break;
			}
			String protocal_temp = UtilMethod.getStringFromBytes(bytes, 2, 6);
			updatePen(context,macadress,protocal_temp, 0);
			break;
		case 3:// 电量数
			if (bytes.length < 3) {
				break;
			}
			// Byte 2 is read through UtilMethod.bytetoInt and stored as text.
			String power_temp = "" + UtilMethod.bytetoInt(bytes[2]);
			updatePen(context,macadress,power_temp, 3);
			break;
		case 4:
			// 绑定设备
			sendHeartbeat(context);
			bindPnone(context,macadress, name);
			break;
		case 5:// 硬件程序版本
			// The version text runs from byte 2 to the end of the frame. After it is stored, a
			// full-version request is broadcast.
			String software_version_temp = UtilMethod.getStringFromBytes(bytes, 2, bytes.length - 2);
			Log.d("DEVICE_VERSION", "" + software_version_temp);
			updatePen(context,macadress,software_version_temp, 5);
			getFullVersion(context);
			break;
		case 26:// 剩余进度
			// Only subtype 0x03 in byte 2 is parsed, and its text is only logged.
			if (bytes.length >= 3 && bytes[2] == (byte) 0x03) {
				String REMAINING_PROCESS_temp = UtilMethod.getStringFromBytes(bytes, 3, bytes.length - 3);
				Log.d("REMAINING_PROCESS", "" + REMAINING_PROCESS_temp);
			}
			break;
		case 17:// 是否上传数据
			if (bytes.length < 3) {
				break;
			}
			// updatePen treats the text "0" as upload on and any other number as off.
			String isopenUpload_temp = "" + UtilMethod.bytetoInt(bytes[2]);
			updatePen(context,macadress, isopenUpload_temp, 17);
			break;
		case 9:
			sendHeartbeat(context);// 开启计时
			String phonenum = UtilMethod.getStringFromBytes(bytes, 2, bytes.length - 2);
			// 需要是否绑定的请求
			askbindPnone(context,macadress, name, phonenum);
			break;
		case 7:
			sendResponStatus(context, bytes);
			break;
		case 30:
			if (bytes.length < 3) {
				break;
			}
			Intent serviceIntentpowerget_animate = new Intent(
					BlueToothAction.ACTION_CARTRIDGE_STATE);
			// The cast to int keeps the sign, so a byte 0xFF arrives as -1.
			serviceIntentpowerget_animate.putExtra("status", (int) bytes[2]);
			context.sendBroadcast(serviceIntentpowerget_animate);
			break;
		case 0x1F:
			Intent intent = new Intent(
					BlueToothAction.ACTION_CARTRIDGE_PenResEnterDFUSucc);
			context.sendBroadcast(intent);
			break;
		case 29:
			if (bytes.length < 8) {
				break;
			}
			// Each axis is a signed 2-byte value times 0.06; for example, raw 1000 gives 60.0.
			float acc_x = UtilMethod.toSignInt(bytes, 2, 2) * 0.06f;// 加速X
			float acc_y = UtilMethod.toSignInt(bytes, 4, 2) * 0.06f;
			float acc_z = UtilMethod.toSignInt(bytes, 6, 2) * 0.06f;

			int tilt = 0;
			// Tilt is optional, so frames of 8 or 9 bytes broadcast a tilt of 0.
			if (bytes.length >= 10) {
				tilt = UtilMethod.toSignInt(bytes, 8, 2);
			}
			Intent intent_sensor = new Intent(BlueToothAction.ACTION_ACCELEROMETER_DATA);
			intent_sensor.putExtra("acc_x", acc_x);
			intent_sensor.putExtra("acc_y", acc_y);
			intent_sensor.putExtra("acc_z", acc_z);
			intent_sensor.putExtra("tilt", tilt);
			context.sendBroadcast(intent_sensor);
			break;
		case 6:
			if (bytes.length < 6) {
				break;
			}
			// The total is read from bytes 6-9 only when they are present; otherwise data_total
			// keeps its last value. For example, a decoded 10000 stores 1808.
			if (bytes.length >= 10) {
				Constants.data_total = UtilMethod.fourByteToInt(bytes[9], bytes[8],
						bytes[7], bytes[6])-8192;
			}
			// The remaining count comes from bytes 2-5; for example, a decoded 1000 stores 1512.
			Constants.data_rest = UtilMethod.fourByteToInt(bytes[5], bytes[4],
					bytes[3], bytes[2])+512;
			Constants.data_rest_get = 0;
			Log.d("REMAINING_PROCESS", "COMMAND_LESS_REMAINING_PROCESS "
					+ Constants.data_total + "  " + Constants.data_rest + "  " + bytes[5] + "  "
					+ bytes[4] + "  " + bytes[3] + "  " + bytes[2]);
			break;
		case 20:
			Log.d("REMAINING_PROCESS",
			"COMMAND_LESS_Synchronization_complete ");

			break;
		}
	}
}
