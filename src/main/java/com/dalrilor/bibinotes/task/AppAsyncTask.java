/*
 * Decodes a pen's 5-byte records into PointData, saves them as per-page stroke files and database
 * rows, and runs the background tasks that import and export notes as zips, redraw page bitmaps
 * and prepare PDF data. Two static decoder states are kept: one for the live stream, and one for
 * buffered offline data that DataSaveTask reads after decoding. DataSaveTask decodes a buffer,
 * finds or creates the note and page for the decoded page number, writes each stroke through
 * DataFileUtil, and recurses on the records of the next page. UnZipDataTask expects, after
 * extracting, the d.txt, data and img paths that SaveZipDataTask stages. The bitmap tasks redraw
 * pages whose isIsupdate() is 1 and then clear that flag.
 */
package com.dalrilor.bibinotes.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalrilor.bibinotes.BangApplication;
import com.dalrilor.bibinotes.common.CheckUtil;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.common.ZipUtil;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.PacageData;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.service.BluetoothLEService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Every member is static, so all callers of the decoders share one set of decoder fields; each
 * task's doInBackground runs on AsyncTask's worker thread.
 */
public class AppAsyncTask {

	/**
	 * Offline decoder state: the last 2-bit stroke counter starts at -1, so the first point always
	 * starts a stroke because a real counter is 0..3.
	 */
	static int __stroke_count = -1;
	/**
	 * The 64-bit page number, built from a low-word record and a high-word record.
	 */
	static long __page_no;
	static long __timestamp = -1;
	static int __paper_type;
	/**
	 * Set when a page record changes the page, so that the next pen point starts a stroke even
	 * when its counter repeats.
	 */
	static boolean __page_changed;

	/**
	 * Live-stream counterpart of the fields above; only PointDataDecoder_realtime_Decode and
	 * real_time_init read or write it.
	 */
	static int __realtime_stroke_count = -1;
	static long __realtime_page_no;
	static int __realtime_paper_type;
	static boolean __realtime_page_changed;

    /**
     * Puts the live decoder back to its start. With the counter at -1 the next point is always a
     * stroke start, and the page stays 0 until a page record arrives; PointDataDecoder_Decode
     * calls this on every record it decodes.
     */
    public static void real_time_init() {
        __realtime_stroke_count = -1;
        __realtime_page_no = 0;
        __realtime_paper_type = 0;
        __realtime_page_changed = false;
    }

    /**
     * Decodes the live record at offset, which needs bytes offset..offset+4. Byte 0 picks the
     * kind: a pen point when it is at least MIN_PRESSURE_VALUE, otherwise a paper type with the
     * low page word, the high page word, or a timestamp; any other byte 0 returns a point that
     * carries only pressure, page and paper type.
     */
    public static PointData PointDataDecoder_realtime_Decode(
            byte[] data, int offset) {

        PointData point = new PointData();
        point.press = UtilMethod.toUnsignedInt(data[offset + 0]);
        if (UtilMethod.toUnsignedInt(data[offset + 0]) >= Constants.MIN_PRESSURE_VALUE) {
            // x packs 15 bits: bit 0 of byte 3 on top, all of byte 2, then the upper 6 bits of
            // byte 1. With bytes 1..4 = 0x05, 0x10, 0x03, 0x02 this gives x = 16384 | 1024 | 1 =
            // 17409.
            int x = ((UtilMethod.toUnsignedInt(data[offset + 3]) & 0x01) << 14)
                    | (UtilMethod.toUnsignedInt(data[offset + 2]) << 6) |
                    (UtilMethod.toUnsignedInt(data[offset + 1]) >> 2);

            // y takes the upper 7 bits of byte 3 as its low bits and byte 4 above them; the same
            // bytes give y = 1 | 256 = 257.
            int y = (((UtilMethod.toUnsignedInt(data[offset + 3]) & 0xFE) >> 1) |
                    (UtilMethod.toUnsignedInt(data[offset + 4])) << 7);
            point.x = x;
            point.y = y;
            point.press = UtilMethod.toUnsignedInt(data[offset + 0]);
            // The low 2 bits of byte 1 are a stroke counter (1 in the example above). A point
            // continues the stroke only if its counter equals the last one and no page change has
            // been flagged since.
            if ((data[offset + 1] & 0x03) == __realtime_stroke_count && !__realtime_page_changed) {
                point.stroke_start = false;
            } else {
                point.stroke_start = true;
            }
            // Stored after the comparison, and the page flag is cleared, so only the first point
            // after a page change is forced to start a stroke.
            __realtime_stroke_count = (UtilMethod.toUnsignedInt(data[offset + 1]) & 0x03);
            __realtime_page_changed = false;
        } else if (UtilMethod.toUnsignedInt(data[offset + 0]) >= Constants.FUNC_PAPER_TYPE_MIN &&
                UtilMethod.toUnsignedInt(data[offset + 0]) <= Constants.FUNC_PAPER_TYPE_MAX) {
            // The record's type byte itself is kept as the paper type. Bytes 1..4 are the low 32
            // bits of the page, little-endian: 0x34, 0x12, 0x00, 0x00 give 0x1234 = 4660.
            __realtime_paper_type = UtilMethod.toUnsignedInt(data[offset + 0]);
            long page_num = (data[offset + 4] & 0xFFL) << 24 |
                    (data[offset + 3] & 0xFFL) << 16 |
                    (data[offset + 2] & 0xFFL) << 8 |
                    (data[offset + 1] & 0xFFL) << 0;
            // Only the low word is compared. On a change the whole page number is replaced by it,
            // which zeroes the high word until a high-word record arrives.
            if ((__realtime_page_no & 0x00ffffffffL) != page_num) {
                __realtime_page_no = page_num;
                __realtime_page_changed = true;
            } else {
                __realtime_page_changed = false;
            }

        } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == UtilMethod.toUnsignedInt(data[offset + 0])) {
            long page_num = (data[offset + 4] & 0xFFL) << 24 |
                    (data[offset + 3] & 0xFFL) << 16 |
                    (data[offset + 2] & 0xFFL) << 8 |
                    (data[offset + 1] & 0xFFL) << 0;
            // Shifted into the upper 32 bits: a low record of 5 followed by a high record of 1
            // gives page 0x0000000100000005.
            long high_page_num = page_num << 32;
            // Right after a low-word change, the high word is merged without comparing and the
            // change flag stays set. Otherwise a differing high word is merged and sets the flag,
            // and an equal one clears it.
            if (__realtime_page_changed) {
                __realtime_page_no = 0x00ffffffffL & __realtime_page_no;
                __realtime_page_no = high_page_num | __realtime_page_no;
            } else {
                if (high_page_num != (__realtime_page_no & (~0x00ffffffffL))) {
                    __realtime_page_no = 0x00ffffffffL & __realtime_page_no;
                    __realtime_page_no = high_page_num | __realtime_page_no;
                    __realtime_page_changed = true;
                } else {
                    __realtime_page_changed = false;
                }
            }
            __realtime_page_no = UtilMethod.toUnsigned64Long(__realtime_page_no);
        } else if (Constants.FUNC_TIME_STAMEP == UtilMethod.toUnsignedInt(data[offset + 0])) {
            // Bytes 1..4 are taken little-endian as they are. Clearing the flag means the next
            // point starts a stroke only if its counter differs.
            long time_stamep = (data[offset + 4] & 0xFFL) << 24 |
                    (data[offset + 3] & 0xFFL) << 16 |
                    (data[offset + 2] & 0xFFL) << 8 |
                    (data[offset + 1] & 0xFFL) << 0;
            point.time_stamp = time_stamep;
            __realtime_page_changed = false;
        }
        // Set for every record kind, so each point carries whatever page and paper type the stream
        // last announced.
        point.paper_type = __realtime_paper_type;
        point.page_no = __realtime_page_no;

        return point;
    }

	/**
	 * Offline decoder with the same record layout as the live one, working on its own static
	 * fields that DataSaveTask reads after decoding. Each call first resets the live decoder. Its
	 * timestamp records are read through UtilMethod.fourByteToInt before the existing time-zone
	 * shift.
	 */
	public static PointData PointDataDecoder_Decode(byte[] data, int offset) {
		real_time_init();
		PointData point = new PointData();
		point.press = UtilMethod.toUnsignedInt(data[offset + 0]);
		if (UtilMethod.toUnsignedInt(data[offset + 0]) >= Constants.MIN_PRESSURE_VALUE) {
			// When offset+3 passes 512 the whole buffer is dumped through printHexStringe, and
			// decoding goes on regardless.
			if (offset + 3 > 512) {
				UtilMethod.printHexStringe(data, " errordata ");
			}
			int x = ((UtilMethod.toUnsignedInt(data[offset + 3]) & 0x01) << 14)
					| (UtilMethod.toUnsignedInt(data[offset + 2]) << 6) |
					(UtilMethod.toUnsignedInt(data[offset + 1]) >> 2);

			int y = (((UtilMethod.toUnsignedInt(data[offset + 3]) & 0xFE) >> 1) |
					(UtilMethod.toUnsignedInt(data[offset + 4])) << 7);
			point.x = x;
			point.y = y;
			point.press = UtilMethod.toUnsignedInt(data[offset + 0]);
			if ((data[offset + 1] & 0x03) == __stroke_count && !__page_changed) {
				point.stroke_start = false;
			} else {
				point.stroke_start = true;
			}
			__stroke_count = (UtilMethod.toUnsignedInt(data[offset + 1]) & 0x03);
			__page_changed = false;
		} else if (UtilMethod.toUnsignedInt(data[offset + 0]) >= Constants.FUNC_PAPER_TYPE_MIN &&
				UtilMethod.toUnsignedInt(data[offset + 0]) <= Constants.FUNC_PAPER_TYPE_MAX) {
			__paper_type = UtilMethod.toUnsignedInt(data[offset + 0]);
			long page_num = (data[offset + 4] & 0xFFL) << 24 |
					(data[offset + 3] & 0xFFL) << 16 |
					(data[offset + 2] & 0xFFL) << 8 |
					(data[offset + 1] & 0xFFL) << 0;
			// The comparison below sets the flag again either way, so it ends up true only when
			// the low word differs from the stored page.
			__page_changed = true;
			if ((__page_no & 0x00ffffffffL) != page_num) {
				__page_no = page_num;
				__page_changed = true;
			} else {
				__page_changed = false;
			}

		} else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == UtilMethod.toUnsignedInt(data[offset + 0])) {
			long page_num = (data[offset + 4] & 0xFFL) << 24 |
					(data[offset + 3] & 0xFFL) << 16 |
					(data[offset + 2] & 0xFFL) << 8 |
					(data[offset + 1] & 0xFFL) << 0;
			long high_page_num = page_num << 32;
			if (__page_changed) {
				__page_no = 0x00ffffffffL & __page_no;
				__page_no = high_page_num | __page_no;
			} else {
				if (high_page_num != (__page_no & (~0x00ffffffffL))) {
					__page_no = 0x00ffffffffL & __page_no;
					__page_no = high_page_num | __page_no;
					__page_changed = true;
				} else {
					__page_changed = false;
				}
			}
		} else if (Constants.FUNC_TIME_STAMEP == UtilMethod.toUnsignedInt(data[offset + 0])) {
			long time_stamep = UtilMethod.fourByteToInt(data[offset + 4], data[offset + 3], data[offset + 2], data[offset + 1]) - 8 * 60 * 60;// 减去 8 小时时差
			point.time_stamp = time_stamep;
			__page_changed = false;
		}
		point.paper_type = __paper_type;
		point.page_no = __page_no;

		return point;
	}

	/**
	 * Writes the pressure points of mlist as strokes of page_no and returns the note holding that
	 * page, or null for a null or empty list. Unlike DataSaveTask, every stroke is written with
	 * the same stroke_times that was passed in.
	 */
	public static Biji saveLossStatusData(Context context, List<PointData> mlist, long page_no, int paper_type,
			long stroke_times) {
		if (mlist != null && mlist.size() > 0) {
			String pagepath;
			Biji mbiji;
			// A missing page row means a new page. The note covering page_no is reused, or else a
			// new one is saved from the Bijilist of the paper type. Image and data files are named
			// by page_no, and the relative page is page_no minus the note's first page, e.g. 1203
			// − 1200 gives "3".
			if (BijiPage.selectOneBypageno(page_no, paper_type) == null) {
				Biji apuse = Biji.selectOnebypage(page_no, paper_type);
				if (apuse == null) {
					mbiji = Biji.saveBiji(context, Bijilist.selectOnebypage(paper_type), page_no);
				} else {
					mbiji = apuse;
				}

				long updatedata = new Date().getTime();
				pagepath = FileUtil.getpagepath(
						BangApplication.getInstance(), mbiji.getDirname());

				BijiPage
						.insertdata(
								mbiji.getPagetype(),
								mbiji.getId(),
								pagepath + "/img/" + page_no
										+ ".png", Util.getStrbyobj(updatedata),
								Util.getStrbyobj(updatedata), false, "",
								pagepath + "/data/" + page_no,
								page_no,
								"" + (page_no - mbiji
										.getPageno()), mbiji
										.getPagedanliang(), mbiji.getWidth(),
								mbiji.getHeight());
				// Page use is recounted from the database after the insert rather than
				// incremented.
				mbiji.setPageuse("" + BijiPage.countAllbyBijiid("" + mbiji.getId()));
				mbiji.update();
			} else {
				mbiji = Biji.selectOnebypage(page_no, paper_type);
				pagepath = FileUtil.getpagepath(
						BangApplication.getInstance(), mbiji.getDirname());
			}
			// Publishes the note id through the shared Constants.data_rest_biji field.
			Constants.data_rest_biji = mbiji.getId();

			// The pen style comes from preferences. The alpha percentage is divided by 100.0f, so
			// the default of 100 becomes 1.0.
			int color = UtilMethod.ColorValueOf(
					(Integer) SharedPreferencesUtils.getParam(context,"default_color", Constants.color_default),
					((Integer) SharedPreferencesUtils.getParam(context,	"default_alpha", 100)) / 100.0f);
			List<byte[]> mdata = new ArrayList<byte[]>();
			int type = (Integer) SharedPreferencesUtils.getParam(context,	"default_type", 0);
			int Width = (Integer) SharedPreferencesUtils.getParam(context,	"default_width", 1);
			// Per-point sequence byte. It is incremented before use, so points get 2, 3 … 254,
			// then 0, 1, 2, wrapping at 255.
			int numbetflag = 1;

			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE) {

					// A stroke is written only when the next one starts, so each write holds one
					// stroke's points; non-pressure records are skipped and never end a stroke. If
					// writedata throws FileNotFoundException, the buffer is not cleared and those
					// points go out with the next stroke.
					if (mlist.get(i).isStroke_start() && mdata.size() > 0) {
						try {
							DataFileUtil.writedata(page_no,
									stroke_times, color, type, Width, mdata,
									pagepath + "/data/",
									Util.getStrbyobj(page_no));
							mdata.clear();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

					int x = mlist.get(i).getX();
					int y = mlist.get(i).getY();
					byte[] x_data = UtilMethod.toHH2(x);
					byte[] y_data = UtilMethod.toHH2(y);
					numbetflag = (numbetflag + 1) % 255;
					// Each point becomes 6 bytes: sequence, pressure, then the two bytes toHH2
					// yields for x and the two for y.
					byte[] pointdata = new byte[] {
							UtilMethod.inttobyte(numbetflag),
							UtilMethod.inttobyte(mlist.get(i).getPress()),
							x_data[0], x_data[1], y_data[0], y_data[1] };
					mdata.add(pointdata);

				}
			}
			// The last stroke has no following start to flush it, so it is written here.
			if (mdata.size() > 0) {
				try {
					DataFileUtil.writedata(page_no, stroke_times,
							color, type, Width,
							mdata,
							pagepath + "/data/", Util
									.getStrbyobj(page_no));
					mdata.clear();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return mbiji;
		}
		return null;
	}

	/**
	 * Imports a note from a zip. params[0] is the zip path; the archive is extracted beside it,
	 * d.txt is read, and a new note with its pages is created unless a note for the same page and
	 * paper type already exists. Returns 1 on success and also when an existing note matched, in
	 * which case nothing is imported; returns 0 on IOException or when d.txt is not a JSON object.
	 */
	public static class UnZipDataTask extends AsyncTask<String, Void, Integer> {

		Context context;

		public UnZipDataTask(Context context) {
			this.context = context;
		}

		@Override
        protected Integer doInBackground(String... params) {
			String filename = params[0];
			// shortname keeps the leading slash: "/sdcard/a/n.zip" gives "/n" and the target
			// directory "/sdcard/a//n/". A path with no "/" or no "." makes substring throw, and
			// that is not caught here.
			String shortname = filename.substring(filename.lastIndexOf("/"), filename.lastIndexOf("."));
			String path = filename.substring(0, filename.lastIndexOf("/")) + "/" + shortname + "/";
			try {
				ZipUtil.unzip(filename, path);
				String filepath = path + "d.txt";
				File testfile = new File(filepath);
				String txtString = "";
				// The file is read line by line with "\n" appended after each line; a missing file
				// leaves txtString empty.
				if (!testfile.isDirectory()) {
					try {
						InputStream instream = new FileInputStream(testfile);
						InputStreamReader inputreader = new InputStreamReader(instream);
						BufferedReader buffreader = new BufferedReader(inputreader);
						String line = "";
						while ((line = buffreader.readLine()) != null) {
							txtString += line + "\n";
						}
						instream.close();
					} catch (FileNotFoundException e) {
						DebugUtil.showInfo("TestFile", "The File doesn't not exist.");
					} catch (IOException e) {
						DebugUtil.showInfo("TestFile", e.getMessage());
					}
				} else {
					DebugUtil.showInfo("TestFile", "The File doesn't not exist.");
				}
				// Only IOException is caught below; a d.txt that is missing or parses to something
				// other than a JSON object ends the task with 0.
				JsonElement jsonE = new JsonParser().parse(txtString);
				if (!jsonE.isJsonObject()) {
					return 0;
				}
				JsonObject jsonO = jsonE.getAsJsonObject();

				// The pageno and pagetype keys of d.txt identify the note; SaveZipDataTask writes
				// both keys.
				Biji biji_temp = Biji.selectOnebypage(
						Util.getLongByStr(jsonO.get("pageno")),
						Util.getIntByStr(jsonO.get("pagetype")));
				if (biji_temp == null) {
					String fengmian_path = path + "/img/fengmian.png";
					// The cover comes from img/fengmian.png in the archive, falling back to a
					// bundled asset image when that file can't be decoded.
					Bitmap bm = BitmapFactory.decodeFile(fengmian_path);
					if (bm == null) {
						bm = FileUtil.getImageFromAssetsFile(context, "fengmian/fengmian_1.png");
					}
					// A new note gets a random 10-character directory name, under which its cover
					// and page files are kept.
					String dirname = Util.getRandomStr(10);
					String imgurl = FileUtil.saveFengmian(context, dirname, bm);
					Biji biji = Biji.saveBijiByjson(context, jsonO, imgurl, dirname, 0);
					// Recycled only after saveFengmian and saveBijiByjson have used the bitmap.
					bm.recycle();
					String datapath = path + "/data";
					Vector<String> pg = FileUtil.GetFileName(datapath);
					long updatedata = new Date().getTime();
					String pagepath = FileUtil.getpagepath(BangApplication.getInstance(), biji.getDirname());
					// Integer file names are page numbers, as the pen writers name them: file "1203"
					// in a note starting at page 1200 becomes page 1203 (relative "3"), image ".../img/1203.png".
					for (int i = 0, size = pg.size(); i < size; i++) {
						if (CheckUtil.strIsInteger(pg.get(i))) {
							BijiPage.insertdata(
									biji.getPagetype(),
									biji.getId(),
									pagepath + "/img/" + pg.get(i) + ".png",
									Util.getStrbyobj(updatedata),
									Util.getStrbyobj(updatedata),
									false,
									"",
									pagepath + "/data/" + pg.get(i),
									Util.getLongByStr(pg.get(i)),
									"" + (Util.getLongByStr(pg.get(i)) - biji.getPageno()),
									biji.getPagedanliang(), biji.getWidth(), biji.getHeight());
						}
					}
					// Page use is the number of page rows for the note after the inserts.
					long pagesize = BijiPage.countAllbyBijiid("" + biji.getId());

					biji.setPageuse("" + pagesize);
					biji.update();

					DebugUtil.showInfo("pagesize ", "pagesize  " + pagesize);
					// The page data files are copied last, into the note's data directory that the
					// inserted rows point to.
					FileUtil.copyFolder(datapath, pagepath + "/data/");
				}
			} catch (IOException e) {
				DebugUtil.showError("download bijie ", e.getMessage());
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a result of 1 shows the "saved successfully" toast; 0 ends silently.
			if (result == 1) {
				ToastUtil.show( "保存成功。");
			}
		}

	}

	/**
	 * Runs DataFileUtil.saveBijiForPdf for each note id in params on the worker thread, then
	 * always calls back with 1.
	 */
	public static class SavePdfBitmapsaveTask extends
			AsyncTask<Integer, Void, Integer> {
		Context context;
		CommonInterface callback;

		public SavePdfBitmapsaveTask(Context context,	CommonInterface callback) {
			super();
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The returned path is not kept.
			FileUtil.getSdcardpath(context);
			for (int i = 0; i < params.length; i++) {
				DataFileUtil.saveBijiForPdf(context, "" + params[i]);
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			callback.callback(1);
		}

	}

	/**
	 * Exports each note id in params as a zip under the sdcard path's zip folder. The note's data
	 * folder, cover image and a d.txt of its properties are staged in a timestamped folder, which
	 * is then zipped. The callback gets 1, or 0 if any zip failed.
	 */
	public static class SaveZipDataTask extends
			AsyncTask<Integer, Void, Integer> {
		Context context;
		CommonInterface callback;

		public SaveZipDataTask(Context context, CommonInterface callback) {
			super();
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			callback.callback(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			String clixle_path = FileUtil.getSdcardpath(context);
			int result = 1;
			for (int i = 0; i < params.length; i++) {
				// Ids with no note or no pages are skipped, and a zip failure is logged and makes
				// the callback get 0.
				Biji apuse = Biji.selectOne("" + params[i]);
				if (apuse != null) {
					List<BijiPage> pagestore = BijiPage.selectAllbyBijiid(""
							+ params[i]);
					if (pagestore != null && pagestore.size() > 0) {
						String nowtime = DateUtil.getDateString(new Date(),
								"yyyyMMddHHmmss");
						// Each note gets its own staging directory, also when several are exported
						// within the same second.
						String savedir = clixle_path + "/"
								+ FileUtil.DATA_STORE_DIRNAME_PATH + "/"
								+ nowtime + "_" + apuse.getId() + "/";
						// The staging layout matches the paths UnZipDataTask reads: d.txt at the
						// top, page files in data, and the cover as img/fengmian.png.
						String datadir = savedir + "/data/";
						String imgpath = savedir + "/img/";
						FileUtil.copyFolder(
								FileUtil.getpagepath(context,
										apuse.getDirname()) + "/data", datadir);
						File dirimg = new File(imgpath);
						if (!dirimg.exists()) {
							boolean done = dirimg.mkdirs();
							if (!done) {
								DebugUtil
										.showInfo("--Method--",
												"copyFolder: cannot create directory.");
							}
						}
						FileUtil.copyFile(apuse.getImgurl(), imgpath
								+ "/fengmian.png");

						// 写 用户手记属性
						JsonObject jb = new JsonObject();
						// These keys form d.txt. On import, pageno and pagetype locate an existing
						// note, and the whole object goes to Biji.saveBijiByjson.
						jb.addProperty("title", apuse.getTitle());
						jb.addProperty("beizhu", apuse.getBeizhu());
						jb.addProperty("pagetype", apuse.getPagetype());
						jb.addProperty("pageno", apuse.getPageno());
						jb.addProperty("pagecount", apuse.getPagecount());
						jb.addProperty("width", apuse.getWidth());
						jb.addProperty("height", apuse.getHeight());
						jb.addProperty("danliang", apuse.getPagedanliang());
						FileUtil.writeTxtToFile(jb.toString(), savedir, "d.txt");

						// The zip is named after the title, or "手记" ("notes") when the title is
						// null or empty, followed by the 14-digit yyyyMMddHHmmss time.
						String nametag = apuse.getTitle();
						if (nametag == null || nametag.equals("")) {
							nametag = "手记";
						}

						// A failed mkdirs is only logged; the zip step then reports its own error
						// through result.
						File dir = new File(clixle_path + "/zip/");
						if (!dir.exists()) {
							boolean done = dir.mkdirs();
							if (!done) {
								DebugUtil
										.showInfo("--Method--",
												"copyFolder: cannot create directory.");
							}
						}
						try {
							ZipUtil.zip(savedir, clixle_path + "/zip/"
									+ nametag + nowtime + ".zip");
						} catch (Exception e) {
							e.printStackTrace();
							result = 0;
						}
					}

				}

			}

			return result;
		}

	}

	/**
	 * Redraws the bitmaps of the given pages whose isIsupdate() is 1. setOnSuccessListener must be
	 * called before the task finishes, because onPostExecute calls the listener without a null
	 * check.
	 */
	public static class BitmapsaveTask extends
			AsyncTask<List<BijiPage>, Void, Integer> {
		Context context;
		private OnSuccessListener onSuccessListener;

		public BitmapsaveTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(List<BijiPage>... params) {
			List<BijiPage> mlist = params[0];
			for (int i = 0; i < mlist.size(); i++) {
				DebugUtil.showInfo("isIsupdate ", i + " isIsupdate "
						+ mlist.get(i).getId() + "  "
						+ mlist.get(i).isIsupdate());
				// Only pages flagged 1 are drawn. A flagged page whose data file gives no records
				// keeps its flag.
				if (mlist.get(i).isIsupdate() == 1) {
					List<PacageData> pageData = DataFileUtil.readdata(context,
							mlist.get(i).getFileurl(), mlist.get(i).getPageno());
					if (pageData != null && pageData.size() > 0) {
						// The page is drawn at its own width and height and saved to its image url
						// when drawing returns a bitmap.
						Bitmap bitmapDB = DataFileUtil.drawPageBitmap(context,
								pageData, -1, mlist.get(i).getWidth(), mlist
										.get(i).getHeight(), mlist.get(i));
						if (bitmapDB != null) {
							DataFileUtil.saveBitmap(mlist.get(i).getImageurl(),
									bitmapDB);
						}
						int datasize = pageData.size();
						// The bitmap time is getTimes() of the last record read. The flag is
						// cleared, and the change saved and reported to BluetoothLEService with
						// status 0, even when drawing returned null.
						long updatetime = pageData.get(datasize - 1).getTimes();
						mlist.get(i).setUpdatebmptime(updatetime);
						mlist.get(i).setIsupdate(0);
						mlist.get(i).update();
						BluetoothLEService.updateBijiPagestatus(mlist.get(i),0);

					}
				}
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			onSuccessListener.onSuccess(result);
		}

		public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
			this.onSuccessListener = onSuccessListener;
		}

		public interface OnSuccessListener {
			void onSuccess(Integer result);
		}

	}

	/**
	 * Redraws a single page by id. Returns 1 when the page is missing, not flagged or redrawn, and
	 * 0 when it is flagged but its data file gives no records; onPostExecute does nothing with the
	 * result.
	 */
	public static class UpdatePageBmpTask extends
			AsyncTask<Integer, Void, Integer> {
		Context context;

		public UpdatePageBmpTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			BijiPage mlist = BijiPage.selectOne("" + params[0]);
			if (mlist == null) {
				return 1;
			}
			// Drawing and bookkeeping match BitmapsaveTask, including clearing the flag when
			// drawing returns null.
			if (mlist.isIsupdate() == 1) {
				List<PacageData> pageData = DataFileUtil.readdata(context,
						mlist.getFileurl(), mlist.getPageno());
				if (pageData != null && pageData.size() > 0) {
					Bitmap bitmapDB = DataFileUtil.drawPageBitmap(context,
							pageData, -1, mlist.getWidth(), mlist.getHeight(),
							mlist);
					if (bitmapDB != null) {
						DataFileUtil.saveBitmap(mlist.getImageurl(), bitmapDB);
					}
					int datasize = pageData.size();
					long updatetime = pageData.get(datasize - 1).getTimes();
					mlist.setUpdatebmptime(updatetime);
					mlist.setIsupdate(0);
					mlist.update();
					BluetoothLEService.updateBijiPagestatus(mlist,0);

				} else {
					return 0;
				}
			} else {
				return 1;
			}
			return 1;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Redraws every page that BijiPage.selectAllUpdatePage() returns, still checking each flag,
	 * and always returns 1.
	 */
	public static class BitmapCachsaveTask extends AsyncTask<String, Void, Integer> {
		Context context;

		public BitmapCachsaveTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			String id = params[0];
			List<BijiPage> mlist = BijiPage.selectAllUpdatePage();
			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).isIsupdate() == 1) {
					List<PacageData> pageData = DataFileUtil.readdata(context,
							mlist.get(i).getFileurl(), mlist.get(i).getPageno());
					if (pageData != null && pageData.size() > 0) {
						Bitmap bitmapDB = DataFileUtil.drawPageBitmap(context,
								pageData, -1, mlist.get(i).getWidth(), mlist
										.get(i).getHeight(), mlist.get(i));
						if (bitmapDB != null) {
							DataFileUtil.saveBitmap(mlist.get(i).getImageurl(),
									bitmapDB);
						}
						int datasize = pageData.size();
						long updatetime = pageData.get(datasize - 1).getTimes();
						mlist.get(i).setUpdatebmptime(updatetime);
						mlist.get(i).setIsupdate(0);
						mlist.get(i).update();
						BluetoothLEService.updateBijiPagestatus(mlist.get(i),0);

					}
				}
			}
			return 1;
		}

	}


	/**
	 * Saves one buffer of offline pen records. The decoded points go to the page the decoder ends
	 * on, one stroke at a time with rising stroke_times, and the records of any following page go
	 * through a recursive call on the rest of the buffer.
	 */
	public static class DataSaveTask extends
			AsyncTask<byte[], Void, Integer> {
		Context context;

		public DataSaveTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(byte[]... params) {
			byte[] data = params[0];
			List<PointData> mlist = new ArrayList<>();
			long stroke_times = 0;
			boolean haspoint = false;
			// Records are decoded in 5-byte steps from offset 0, up to a page record that follows
			// pen points: from there on the records belong to the next page and are saved by the
			// call at the end. A positive timestamp record sets the base for stroke_times, and the
			// last one decoded wins.
			int j;
			// A tail shorter than 5 bytes is never decoded: a 23-byte buffer decodes offsets 0, 5,
			// 10 and 15 and drops the last 3 bytes.
			for (j = 0; j <= data.length - 5; j = j + 5) {
				if (haspoint && UtilMethod.toUnsignedInt(data[j]) >= Constants.FUNC_PAPER_TYPE_MIN
						&& UtilMethod.toUnsignedInt(data[j]) <= Constants.FUNC_PAPER_TYPE_MAX) {
					break;
				}
				// The decoder's static state persists between buffers, so the first point here
				// continues the previous buffer's stroke when its counter matches and no page
				// change is flagged.
				PointData point0 = PointDataDecoder_Decode(data, j);
				if (point0.getTime_stamp() > 0) {
					stroke_times = point0.getTime_stamp();
				}
				haspoint = haspoint || point0.getPress() >= Constants.MIN_PRESSURE_VALUE;
				mlist.add(point0);
			}
			String pagepath;
			Biji mbiji;
			// The page is taken from the decoder state after the records above are decoded, which
			// is the page of their points. A buffer with no page record reuses the page left from
			// the previous one.
			if (BijiPage.selectOneBypageno(__page_no, __paper_type) == null) {
				Biji apuse = Biji.selectOnebypage(
						__page_no,
						__paper_type);
				if (apuse == null) {
					Bijilist bijilist = Bijilist.selectOnebypage(__paper_type);
					mbiji = Biji.saveBiji(context, bijilist, __page_no);
				} else {
					mbiji = apuse;
				}

				long updatedata = new Date().getTime();
				pagepath = FileUtil.getpagepath(
						BangApplication.getInstance(), mbiji.getDirname());

				BijiPage
						.insertdata(
								mbiji.getPagetype(),
								mbiji.getId(),
								pagepath + "/img/" + (__page_no)
										+ ".png", Util.getStrbyobj(updatedata),
								Util.getStrbyobj(updatedata), false, "",
								pagepath + "/data/" + (__page_no),
								(__page_no),
								"" + ((__page_no) - mbiji
										.getPageno()), mbiji
										.getPagedanliang(), mbiji.getWidth(),
								mbiji.getHeight());
				mbiji.setPageuse("" + BijiPage.countAllbyBijiid("" + mbiji.getId()));
				mbiji.update();
			} else {
				mbiji = Biji.selectOnebypage(
						__page_no,
						__paper_type);
				pagepath = FileUtil.getpagepath(
						BangApplication.getInstance(), mbiji.getDirname());
			}


			int color = UtilMethod.ColorValueOf(
					(Integer) SharedPreferencesUtils.getParam(context,"default_color", Constants.color_default),
					((Integer) SharedPreferencesUtils.getParam(context,	"default_alpha", 100)) / 100.0f);
			List<byte[]> mdata = new ArrayList<byte[]>();
			int type = (Integer) SharedPreferencesUtils.getParam(context,	"default_type", 0);
			int Width = (Integer) SharedPreferencesUtils.getParam(context,	"default_width", 1);
			int numbetflag = 1;

			// Worked example: with a timestamp of 1000 and two strokes, the first start raises
			// stroke_times to 1001 with nothing to flush, the second start flushes the first
			// stroke as 1001 and raises it to 1002, and the final flush writes the second stroke
			// as 1002.
			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE) {

					// stroke_times goes up by one at each stroke start, after the buffered stroke
					// is flushed, and each flush writes the current value.
					if (mlist.get(i).isStroke_start()) {
						if (mdata.size() > 0) {

							try {
								DataFileUtil.writedata(__page_no,
										stroke_times, color, type, Width, mdata,
										pagepath + "/data/",
										Util.getStrbyobj(__page_no));
								mdata.clear();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						stroke_times = stroke_times + 1;
					}

					int x = mlist.get(i).getX();
					int y = mlist.get(i).getY();
					byte[] x_data = UtilMethod.toHH2(x);
					byte[] y_data = UtilMethod.toHH2(y);
					numbetflag = (numbetflag + 1) % 255;
					byte[] pointdata = new byte[] {
							UtilMethod.inttobyte(numbetflag),
							UtilMethod.inttobyte(mlist.get(i).getPress()),
							x_data[0], x_data[1], y_data[0], y_data[1] };
					mdata.add(pointdata);

				}
			}
			// The last stroke has no following start to flush it, so it is written here. A failed
			// write leaves it unwritten, since no later flush follows.
			if (mdata.size() > 0) {
				try {

					DataFileUtil.writedata(__page_no, stroke_times,
							color, type, Width,
							mdata,
							pagepath + "/data/", Util
									.getStrbyobj(__page_no));
					mdata.clear();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// The records of the next page, if any, are saved the same way under that page.
			if (j <= data.length - 5) {
				// The rest begins with the page record that stopped the loop, so the nested call
				// decodes it first and resolves its own page. Each nested call handles one more
				// page, and every call returns 1.
				doInBackground(Arrays.copyOfRange(data, j, data.length));
			}
			return 1;
		}

	}

}
