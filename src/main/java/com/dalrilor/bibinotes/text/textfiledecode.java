/*
 * Test helpers for pen data received over Bluetooth: timing logs, append-only dumps of packets to
 * files, readers that parse bundled asset files into PointData, and the record decoder they rely
 * on. PointDataDecoder_Decode reads one 5-byte record at a given offset and keeps decoder state in
 * static fields across calls. Records must therefore be decoded in arrival order, and pressure
 * points take the paper type and page number set by earlier function records. The asset readers
 * feed 13-byte chunks and decode records at offsets 3 and 8 of each chunk.
 */
package com.dalrilor.bibinotes.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalrilor.bibinotes.BangApplication;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.task.AppAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

//bluetooth upload data
public class textfiledecode {

	// #######################Test receive time#######################
	static long time_mark_ = System.currentTimeMillis();

	/**
	 * Only stores a new start mark when isstars is true; nothing is logged and member is not read.
	 */
	public static void textSpeedTime(boolean isstars, String member) {

		if (isstars) {
			time_mark_ = System.currentTimeMillis();
		}
	}

	static long time_mark_1_ = System.currentTimeMillis();

	/**
	 * A call with isstars true resets the mark and so logs about 0 ms; calls with false log the
	 * milliseconds since the last true call.
	 */
	public static void textSpeedTime1(boolean isstars, String member) {

		if (isstars) {

			time_mark_1_ = System.currentTimeMillis();
		}
		// The value logged is now minus mark, the elapsed milliseconds.
		DebugUtil.showInfo(
				" textSpeedTime  ",
				"textSpeedTime ######  "
						+ member
						+ "  "
						+ (System.currentTimeMillis() - time_mark_1_));
	}

	// **********************for test*********************************
	static byte lastbt = 0;
	static int countlost = 0;

	/**
	 * Appends one line per packet to texttemp.txt at the external storage root; mcount2 must hold
	 * at least two bytes.
	 */
	public static void savefiletemp(Context context, byte[] mcount2) {
		String SDPath = Environment.getExternalStorageDirectory().toString();
		FileUtil.createFile(SDPath + "/texttemp.txt");

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(SDPath + "/texttemp.txt", true);
			String timetext = System.currentTimeMillis() + "  ";
			// A gap is counted whenever byte 1 is not one more than the previous packet's byte 1,
			// e.g. previous 5 and now 7 gives countlost + 1; since lastbt starts at 0, a first
			// packet whose byte 1 is not 1 also counts.
			if (mcount2[1] - 1 != lastbt) {
				countlost++;
			}
			lastbt = mcount2[1];
			out.write(timetext.getBytes());
			out.write(("  " + countlost + "  ").getBytes());
			// Integer division, so the count shows in units of 102,400, e.g. 150000 lost gives 1.
			out.write((countlost / 1024 / 100 + "  ").getBytes());

			out.write(("  " + "\n").getBytes());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Concatenating data prints the array object's default string, not its contents; the hex dump
	 * on the next line shows the bytes.
	 */
	public static void puttextbluedata() {
		for (int i = 0; i < 145; i++) {
			byte[] data = UtilMethod.HextoByteArray(textdata.drawdata[i]);
			DebugUtil.showInfo("puttextbluedata ", " puttextbluedata  " + data);
			UtilMethod.printHexString(data, "  savereadfiletemp  2222 ");
		}
	}

	public static void savetexttemp(Context context, byte[] mcount2) {

		UtilMethod.printHexString(mcount2, "  savereadfiletemp  2222 ");
	}

	public static void savereadfiletemp11(Context context, String mcount2) {
		String SDPath = FileUtil.getFilepath(context, "sssss");
		FileUtil.createFile(SDPath + "/textdata.txt");

		FileWriter out = null;
		try {
			out = new FileWriter(SDPath + "/textdata.txt", true);
			out.write(mcount2 + "  " + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static int __paper_type = 0;
	static long __page_no = 0;
	/**
	 * Starts at -1 so the first point always begins a stroke, since the compared bits range from 0
	 * to 3.
	 */
	static int __stroke_count = -1;
	static boolean __page_changed = false;
	static int temp = -1;
	/**
	 * Created when the class loads, bound to the application instance; readtext1 cancels it.
	 */
	static AppAsyncTask.DataSaveTask task = new AppAsyncTask.DataSaveTask(BangApplication.getInstance());

	/**
	 * The file removed is FileUtil.FILE_PATH + fileName, while the write goes under the
	 * getFilepath directory, so the append starts from an empty file only when both resolve to the
	 * same place.
	 */
	public static void savereadfiletemp(Context context, String mcount2,
			String fileName) {

		String SDPath = FileUtil.getFilepath(context, "sssss");


		String path = FileUtil.FILE_PATH;
		File f = new File(path + fileName);

		if (f.exists()) {
			f.delete();
		}
		FileUtil.createFile(SDPath + "/" + fileName);

		FileWriter out = null;
		int c = temp % 256;

		try {
			out = new FileWriter(SDPath + "/" + fileName, true);
			out.write(mcount2 + "  " + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void savereadfiletemp(Context context, String mcount2) {

		String SDPath = FileUtil.getFilepath(context, "sssss");
		FileUtil.createFile(SDPath + "/textdata.txt");

		FileWriter out = null;
		int c = temp % 256;

		try {
			out = new FileWriter(SDPath + "/textdata.txt", true);
			out.write(mcount2 + "  " + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps a running record counter in temp: the first call seeds it with the unsigned last byte,
	 * and later calls add data.length / 5. Example: last byte 200 gives temp 200, then a 20-byte
	 * packet makes it 204, so a packet ending in 204 logs a difference of 0. data must not be
	 * empty.
	 */
	public static void savereadfiletemp(Context context, String mcount2,
			byte[] data) {

		String SDPath = FileUtil.getFilepath(context, "sssss");
		FileUtil.createFile(SDPath + "/textdata.txt");

		FileWriter out = null;
		int c2 = data.length / 5;
		int c = UtilMethod.toUnsignedInt(data[data.length - 1]);
		int c3 = UtilMethod.bytetoInt(data[data.length - 1]);

		if (temp == -1) {
			temp = c;
		} else {
			temp += c2;
		}
		int c1 = temp % 256;
		try {
			out = new FileWriter(SDPath + "/textdata.txt", true);
			out.write(" " + c3 + "  " + c1 + "  " + (c3 - c1) + "  " + mcount2
					+ "  " + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each write is framed by the value data.length + 1 as converted by inttobyte, followed by the
	 * raw bytes.
	 */
	public static void savereadfiletemp(Context context, byte[] data) {

		String SDPath = FileUtil.getFilepath(context, "sssss");

		FileUtil.createFile(SDPath + "/textouttext");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(SDPath + "/textouttext", true);
			out.write(UtilMethod.inttobyte(data.length + 1));
			out.write(data);
			UtilMethod.printHexString(data, "  savereadfiletemp  ");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Skips a 7-byte header and then reads 13-byte chunks; with n = 13 the loop decodes at j = 3
	 * and j = 8 and stops at 13, while a read shorter than 8 bytes decodes nothing. Every decoded
	 * record is added, including function records that carry no point.
	 */
	public static List<PointData> readtextfiledata(Context context) {
		AssetManager asset = context.getAssets();
		byte[] data = new byte[13];
		List<PointData> pdList = new ArrayList<PointData>();
		try {
			InputStream inputStream;
			String SDPath = FileUtil.getFilepath(context, "sssss");
			FileUtil.createFile(SDPath + "/text");
			inputStream = asset.open("textouttext");

			inputStream.skip(7);
			int n;
			while ((n = inputStream.read(data, 0, 13)) != -1) {
				UtilMethod.printHexString(data);
				for (int j = 3; j + 5 <= n; j += 5) {
					PointData pointData = PointDataDecoder_Decode(data, j);

					pdList.add(pointData);
				}
			}
			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return pdList;
	}

	/**
	 * Same parsing as readtextfiledata, but from test.txt with every record logged; the list is
	 * discarded and the shared static task is cancelled at the end.
	 */
	public static void readtext1(Context context) {

		AssetManager asset = context.getAssets();
		// 获取txt文件的内容
		byte[] data = new byte[13];
		List<PointData> pdList = new ArrayList<PointData>();
		try {
			InputStream inputStream;
			String SDPath = FileUtil.getFilepath(context, "sssss");
			FileUtil.createFile(SDPath + "/test.txt");
			inputStream = asset.open("test.txt");

			inputStream.skip(7);
			int len = 0;
			int n;
			while ((n = inputStream.read(data, 0, 13)) != -1) {

				len += 13;

				UtilMethod.printHexString(data);
				for (int j = 3; j + 5 <= n; j += 5) {

					PointData pointData = PointDataDecoder_Decode(data, j);
					DebugUtil.showInfo(len + " readdata ##%%%%% ",
							"getbluedata paper_type "
									+ pointData.getPaper_type() + " page_no "
									+ pointData.getPage_no() + " X "
									+ pointData.getX() + " Y "
									+ pointData.getY() + " press "
									+ pointData.getPress() + " time_stamp "
									+ pointData.getTime_stamp()
									+ " Stroke_start "
									+ pointData.isStroke_start());

					pdList.add(pointData);

				}
			}

			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		task.cancel(true);
	}



	/**
	 * After skipping 8192 bytes, the loop dumps 512-byte blocks and stops once len + 512 exceeds
	 * 13823, i.e. after 26 blocks (13312 bytes). The returned list stays empty.
	 */
	public static List<PointData> readdata(Context context) {
		AssetManager asset = context.getAssets();
		byte[] data = new byte[512];
		List<PointData> pdList = new ArrayList<PointData>();
		try {
			InputStream inputStream;
			String SDPath = FileUtil.getFilepath(context, "sssss");
			FileUtil.createFile(SDPath + "/text");
			inputStream = asset.open("flash.bin");
			inputStream.skip(8192);
			int len = 0;
			while (inputStream.read(data, 0, 512) != -1) {
				len += 512;
				UtilMethod.printHexString(data, "readdata!!!!!");

				if (len + 512 > 13823) {
					break;
				}
			}
			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return pdList;
	}

	/**
	 * Shifts bytes 11, 9 and 6 of each stored record by a2, a1 and a3 with byte wraparound, so
	 * each decoded record needs at least 12 bytes; the result is the concatenated hex of all
	 * records.
	 */
	public static String settextdata(byte a1, byte a2, byte a3) {
		int c = textdata.drawdata.length;
		String hex = "";
		for (int i = 0; i < c; i++) {
			byte[] data = UtilMethod.HextoByteArray(textdata.drawdata[i]);

			data[11] += a2;
			data[9] += a1;
			data[6] += a3;

			hex += UtilMethod.printHexString(data);
		}
		return hex;
	}

	/**
	 * Runs the framed binary write of savereadfiletemp(Context, byte[]) off the main thread; only
	 * params[0] is written.
	 */
	public static class DataSavetextTask extends AsyncTask<byte[], Void, Integer> {

		Context context;

		public DataSavetextTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(byte[]... params) {
			savereadfiletemp(context, params[0]);
			return 1;
		}

	}

	// *************************End********************************************

	public static PointData PointDataDecoder_Decode(byte[] data, int offset) {
		PointData pointData = new PointData();
		// Byte 0 selects the record kind: a pressure at or above the minimum means a point, a
		// range of values means paper type and low page number, and two single values mean high
		// page bits and timestamp.
		if (UtilMethod.toUnsignedInt(data[offset + 0]) >= Constants.MIN_PRESSURE_VALUE) {
			int t0 = UtilMethod.toUnsignedInt(data[offset + 3]) & 0x01;
			int t1 = UtilMethod.toUnsignedInt(data[offset + 2]);
			int t2 = UtilMethod.toUnsignedInt(data[offset + 1]) >> 2;
			// x is 15 bits: bit 0 of byte 3 goes to bit 14, byte 2 to bits 6–13, and the top six
			// bits of byte 1 to bits 0–5. Example: byte1 0x84, byte2 0x01 and byte3 bit 0 set give
			// 16384 | 64 | 33 = 16481.
			pointData.x = ((t0 << 14) | (t1 << 6) | (t2));
			DebugUtil.showInfo(" readdata ## ", " t0 " + t0 + " t1 " + t1
					+ " t2 " + t2);
			int ylow = (UtilMethod.toUnsignedInt(data[offset + 3]) & 0xfe) >> 1;
			int yhigh = UtilMethod.toUnsignedInt(data[offset + 4]) << 7;
			// y takes bits 1–7 of byte 3 as bits 0–6 and byte 4 as bits 7–14; byte3 0x05 and byte4
			// 3 give 384 | 2 = 386.
			pointData.y = (yhigh | ylow);

			pointData.press = UtilMethod.toUnsignedInt(data[offset + 0]); // pressure
			// A point starts a new stroke unless the low two bits of byte 1 match the previous
			// point's and no page record came in between.
			pointData.stroke_start = ((data[offset + 1] & 0x03) == __stroke_count && !__page_changed) ? false
					: true;
			__stroke_count = UtilMethod.toUnsignedInt(data[offset + 1]) & 0x03;
			__page_changed = false;
		} else if (UtilMethod.toUnsignedInt(data[offset + 0]) >= Constants.FUNC_PAPER_TYPE_MIN
				&& UtilMethod.toUnsignedInt(data[offset + 0]) <= Constants.FUNC_PAPER_TYPE_MAX) {
			__paper_type = UtilMethod.toUnsignedInt(data[offset + 0]);
			__page_no = 0;
			// Low 32 page bits are little-endian in bytes 1–4, so bytes 01 02 03 04 give
			// 0x04030201; this record resets any high half set earlier.
			__page_no = (data[offset + 2] & 0xff) << 8;
			__page_no = __page_no | (data[offset + 3] & 0xff) << 16;
			// The cast to long keeps a top byte of 0x80 or more from producing a negative value
			// when it is OR'ed in.
			__page_no = __page_no | (long) (data[offset + 4] & 0xff) << 24;
			__page_no = __page_no | (data[offset + 1] & 0xff) << 0;
			__page_changed = true;
		} else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == UtilMethod
				.toUnsignedInt(data[offset + 0])) {
			int high32 = (data[offset + 2] & 0xff) << 8;
			high32 = high32 | (data[offset + 3] & 0xff) << 16;
			high32 = high32 | (data[offset + 4] & 0xff) << 24;
			high32 = high32 | (data[offset + 1] & 0xff) << 0;
			// high32 can be negative as an int, so masking with 0xffffffffL keeps it unsigned
			// before it is shifted into the upper half; it must follow the record that set the low
			// half.
			__page_no = __page_no | ((high32 & 0xffffffffL) << 32);
			__page_changed = true;
		} else if (Constants.FUNC_TIME_STAMEP == UtilMethod
				.toUnsignedInt(data[offset + 0])) {
			// Little-endian in bytes 1–4 and held in an int, so a top byte of 0x80 or more gives a
			// negative value.
			int time_stamp = (data[offset + 2] & 0xff) << 8;
			time_stamp = time_stamp | (data[offset + 3] & 0xff) << 16;
			time_stamp = time_stamp | (data[offset + 4] & 0xff) << 24;
			time_stamp = time_stamp | (data[offset + 1] & 0xff) << 0;
			pointData.time_stamp = time_stamp;
			// Clears the page-change flag, so a point that comes after a page record and then a
			// timestamp record continues the stroke if its stroke bits are unchanged.
			__page_changed = false;
		}

		// Every record kind returns a PointData stamped with the current paper and page; non-point
		// records keep x, y and pressure at their default values.
		pointData.paper_type = __paper_type;
		pointData.page_no = __page_no;
		DebugUtil.showInfo(" readdata  ",
				" #####@@@@  t0 " + __page_no + " t1 " + __paper_type
						+ " t2 " + pointData.time_stamp);
		return pointData;
	}

}
