/*
 * Stores a page's pen strokes in two files and renders them as bitmaps, PNG files and PDF pages.
 * The main file starts with a header of Constants.FILE_HEAD_LENGTH bytes, followed by records that
 * each begin with a two-byte length counting its own two bytes; the side file, named by appending
 * filenamelast, holds one pending record without that prefix. writedatalessstatuspoint grows the
 * side file, writebothdata copies it into the main file and then overwrites it with a new head,
 * and readdata joins both files into a time-ordered PacageData list. The drawPageBitmap overloads
 * draw each record with its colour, dash style and pressure-based width, and the savers turn those
 * bitmaps or a page's stored image into PNG or PDF.
 */
package com.dalrilor.bibinotes.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.PacageData;
import com.dalrilor.bibinotes.model.PointDoInter;
import com.dalrilor.bibinotes.model.TrackPoint;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DataFileUtil {

	/**
	 * Suffix added to a main data file's path to name its side file. Every method here that reads,
	 * writes or deletes the side file builds the path from this field, so changing it at run time
	 * redirects all of them at once.
	 */
	public static String filenamelast = "_lessstatus";

	/**
	 * Commits the pending stroke and starts the next one. The side file's bytes are appended to
	 * the main file as length-prefixed records, and then rewritedatalessstatuspoint replaces the
	 * side file with this call's head and bytes1. Failures during the copy are only logged; the
	 * declared FileNotFoundException can come from that last step.
	 */
	public static void writebothdata(long pageno, long time, int color, int pentype,
									 int penwidth, byte[] bytes1, String filepath, String dataname) throws FileNotFoundException {

		// time4 is used here only for a new file's header; the side file's head gets its time
		// separately, inside rewritedatalessstatuspoint.
		byte[] time4 = UtilMethod.toHH(time);
		// The 16-byte header is written only when createFile reports the main file as new. An
		// existing file keeps its first header, and the pageno passed here is then not used.
		boolean creat = FileUtil.createFile(filepath + "/" + dataname);
		if (creat) {
			// pageno passes through Util.getLongByStr and UtilMethod.toHH8 to give the bytes that
			// FileAddhead places at offset 4 of the header.
			byte[] pageno8 = UtilMethod.toHH8(Util.getLongByStr(pageno));
			FileAddhead(filepath + "/" + dataname, pageno8, time4);
		}
		FileInputStream sideIn = null;
		OutputStream fos = null;
		try {
			// With no side file yet, this throws FileNotFoundException. The catch below then sees
			// sideIn as null and does not return, so nothing is appended and the method goes on to
			// create the side file at the end.
			sideIn = new FileInputStream(filepath + "/" + dataname + filenamelast);
			// Append mode keeps the header and all earlier records; only the copied records are
			// added after them.
			fos = new FileOutputStream(filepath + "/" + dataname, true);
			byte[] buffer = new byte[4096];
			int index;

			// Each read of up to 4096 bytes becomes one record whose prefix also counts its own
			// two bytes. Example: a 10-byte head plus 60 point bytes gives a single record with
			// prefix value 72. A side file longer than 4096 bytes is split into several records,
			// and only the first of them begins with the head.
			while ((index = sideIn.read(buffer, 0, 4096)) != -1) {
				byte[] headd = UtilMethod.toHH2(2 + index);
				fos.write(headd);
				fos.write(buffer, 0, index);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Once the side file is open, any failure returns here after the finally block closes
			// both streams, so rewritedatalessstatuspoint is skipped and the side file is left as
			// it was.
			if (sideIn != null) {
				return;
			}
		} finally {
			try {
				if (sideIn != null) {
					sideIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Overwriting the side file here stops the stroke that was just copied from being copied
		// again by the next call.
		rewritedatalessstatuspoint(time, color, pentype, penwidth, bytes1, filepath, dataname);
	}

	/**
	 * Writes the side file from scratch: a 10-byte head with the time at offset 0, the colour
	 * at 4, the pen type at 8 and the width at 9, followed by the point bytes. A record copied
	 * from this file by writebothdata therefore starts with the length prefix and this head, which
	 * is the same 12-byte layout that writedata builds.
	 */
	public static void rewritedatalessstatuspoint(long time, int color, int pentype,
												  int penwidth, byte[] bytes, String filepath, String dataname) throws FileNotFoundException {
		Log.d("penwidth##### ", "penwidth##### " + UtilMethod.inttobyte(penwidth));
		byte[] time4 = UtilMethod.toHH(time);
		byte[] color4 = UtilMethod.toHH(color);
		byte[] pentypeandwidth = {UtilMethod.inttobyte(pentype), UtilMethod.inttobyte(penwidth)};
		byte[] bytes2 = new byte[10];
		UtilMethod.byteadd(bytes2, time4, 0);
		UtilMethod.byteadd(bytes2, color4, 4);
		UtilMethod.byteadd(bytes2, pentypeandwidth, 8);

		// The stream is opened before the try, so a FileNotFoundException goes straight to the
		// caller. Opening with append set to false drops any earlier pending stroke.
		OutputStream fos = new FileOutputStream(filepath + "/" + dataname + filenamelast, false);
		try {
			fos.write(bytes2, 0, 10);
			fos.write(bytes, 0, bytes.length);
			// The log reads bytes[0] to bytes[5], so bytes needs at least six entries. A shorter
			// array throws ArrayIndexOutOfBoundsException after the head is already written, and
			// the IOException catch does not take it.
			Log.d("writedata", "###%%%^^^^￥ " + bytes[0] + " " + bytes[1] + " " + bytes[2] + bytes[3] + " " + bytes[4] + " " + bytes[5]);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds points to the pending stroke. The first call for a data name writes the head through
	 * rewritedatalessstatuspoint. Later calls append bytes1 only, so the time, colour, type and width
	 * stay those of the first call until writebothdata restarts the file.
	 */
	public static void writedatalessstatuspoint(long pageno, long time, int color, int pentype,
												int penwidth, byte[] bytes1, String filepath, String dataname) throws FileNotFoundException {

		// A true result means the side file did not exist before this call, so it needs its head
		// written first.
		boolean creat = FileUtil.createFile(filepath + "/" + dataname + filenamelast);

		if (creat) {
			//第一次打开的时候需要重新写头部
			rewritedatalessstatuspoint(time, color, pentype, penwidth, bytes1, filepath, dataname);
		} else {
			// Append mode adds raw point bytes after the existing head, with no length prefix;
			// writebothdata adds the prefix when it copies the file.
			OutputStream fos = new FileOutputStream(filepath + "/" + dataname + filenamelast, true);
			try {

				fos.write(bytes1, 0, bytes1.length);
				// As in rewritedatalessstatuspoint, this log needs bytes1 to hold at least six
				// entries.
				Log.d("writedata", "###%%%^^^^# " + bytes1[0] + " " + bytes1[1] + " " + bytes1[2] + " " + bytes1[3] + " " + bytes1[4] + " " + bytes1[5]);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Deletes the main data file, its side file and the image at od, skipping any that do not
	 * exist. The result is true in every case, whether or not a delete succeeded.
	 */
	public static boolean cleardata(String filename, String od) {
		File myObj = new File(filename);
		if (myObj.exists()) {
			myObj.delete();
		}
		File myObj1 = new File(filename + filenamelast);
		if (myObj1.exists()) {
			myObj1.delete();
		}
		File myObj2 = new File(od);
		if (myObj2.exists()) {
			boolean dele = myObj2.delete();
			Log.d(" saveBitmap ", "  saveBitmap " + dele);
		}

		return true;
	}


	/**
	 * Builds a page's stroke list from the main file, then adds the side file's pending stroke,
	 * sorts by time and tapers the pressure at the end of each stroke. A record whose first point
	 * repeats the previous record's last point (same pressure, x and y) is folded into that record
	 * without the repeated point. Read errors are logged and end that file's pass early, so a
	 * missing file gives an empty or partial list rather than an exception.
	 */
	public static List<PacageData> readdata(Context context, String filename, long pageid) {
		List<PacageData> list = new ArrayList<PacageData>();//保存原始数据
		// Fallback time for the first record when its stored time is negative.
		long liststarts = System.currentTimeMillis();
		FileInputStream fis = null;
		FileInputStream sideIn = null;
		// The record that later records may be folded into. Only the main-file pass moves it
		// forward, so the side-file pass compares against the last main-file record that was kept.
		PacageData oritem = null;
		//读取老数据
		{
            try {

                fis = new FileInputStream(filename);

                byte[] b = new byte[1024 * 4];

                // Skips the header, because records start right after it.
                fis.skip(Constants.FILE_HEAD_LENGTH);
                while (fis.read(b, 0, 2) != -1) {

                    // The prefix counts its own two bytes, so solt - 2 body bytes follow. Example:
                    // solt 72 reads 70 bytes into b from offset 2, and the prefix stays at offsets
                    // 0 and 1.
                    int solt = UtilMethod.toInt(b, 0, 2);
                    // The buffer grows to fit the longest record so far and keeps that size for
                    // later records. For example, a 5000-byte record replaces the 4096-byte buffer
                    // with a 5000-byte one.
                    if (solt > b.length) {
                        b = Arrays.copyOf(b, solt);
                    }
                    fis.read(b, 2, solt - 2);

                    // PacageData gets the whole buffer, not a copy cut to solt, so bytes past solt
                    // may be left over from a longer earlier record.
                    PacageData item = new PacageData(b);

                    if (oritem != null) {
                        // Example: the last kept record ends at (120, 45) with pressure 60, and
                        // this record starts at that same point with that pressure. The first
                        // point is dropped, the rest are appended to the earlier record, and the
                        // earlier record's last point becomes this record's last point.
                        if (item.getPlist().size() > 0 && oritem.getLastpoint().pressure == item.getPlist().get(0).pressure
                                && oritem.getLastpoint().point.x == item.getPlist().get(0).point.x
                                && oritem.getLastpoint().point.y == item.getPlist().get(0).point.y) {
                            item.getPlist().remove(0);
                            oritem.getPlist().addAll(item.getPlist());
                            oritem.setLastpoint(item.getLastpoint());
                            // continue skips both the time fix and the move of oritem. A run of
                            // records that each continue the previous one therefore collapses into
                            // one entry.
                            continue;
                        }
                    }
                    list.add(item);
                    // A negative time takes the previous kept record's time, or liststarts for the
                    // first record, so the record sorts as if it had been written together with
                    // its predecessor.
                    if (item.getTimes() < 0) {
                        if (oritem == null) {
                            item.setTimes(liststarts);
                        } else {
                            item.setTimes(oritem.getTimes());
                        }

                    }
                    oritem = item;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        {
            //读取新数据
            boolean is_sort = false;
            try {

                // The side file has no header and no length prefix.
                sideIn = new FileInputStream(filename + filenamelast);

                // Each read below asks for at most 512 bytes, so this buffer never needs to grow.
                byte[] b = new byte[1024 * 4];
                int index;

                // Reads at most 512 bytes per pass and parses each pass, with its byte count, as
                // its own PacageData. A side file longer than 512 bytes therefore yields several
                // items.
                while ((index = sideIn.read(b, 0, 512)) != -1) {

                    PacageData item = new PacageData(index, b);

                    // oritem still points at the last record read from the old data
                    if (oritem != null && item.getPlist().size() > 0 && oritem.getLastpoint().pressure == item.getPlist().get(0).pressure
                            && oritem.getLastpoint().point.x == item.getPlist().get(0).point.x
                            && oritem.getLastpoint().point.y == item.getPlist().get(0).point.y) {
                        // Folding uses the same point match as the main-file pass. Because oritem
                        // is not moved here, every matching chunk appends to the same main-file
                        // record.
                        item.getPlist().remove(0);
                        oritem.getPlist().addAll(item.getPlist());
                        oritem.setLastpoint(item.getLastpoint());
                    } else {
                        // The list is sorted before the side item is appended, so the item just
                        // appended is last whatever its time. is_sort then stops the second sort
                        // below from moving it.
                        is_sort = true;
                        Collections.sort(list, new Comparator<PacageData>() {
                            @Override
                            public int compare(PacageData o1, PacageData o2) {

                                return Long.compare(o1.getTimes(), o2.getTimes());
                            }
                        });
                        list.add(item);
                    }
                    // This fix runs even for a folded item, whose points already sit in oritem.
                    // For an item that was kept, the fallback is oritem's time, which is that of
                    // the last kept main-file record.
                    if (item.getTimes() < 0) {
                        if (oritem == null) {
                            item.setTimes(liststarts);
                        } else {
                            item.setTimes(oritem.getTimes());

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (sideIn != null) {
                        sideIn.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The list is sorted here only when no side item was appended: the side file is
            // missing, empty or fully folded. Collections.sort is stable, so records with equal
            // times keep their file order.
            if (!is_sort) {
                Collections.sort(list, new Comparator<PacageData>() {
                    @Override
                    public int compare(PacageData o1, PacageData o2) {

                        return Long.compare(o1.getTimes(), o2.getTimes());
                    }
                });
            }
        }
        for (int j = 0; j < list.size(); j++) {
            PacageData item = list.get(j);
            for (int i = 0; i < item.getPlist().size(); i++) {
            }
        }
        // Running total of points after the tail trim, used only in the log below.
        int sixpointsize = 0;
        for (int jj = 0; jj < list.size(); jj++) {
            // Records with two points or fewer are not tapered.
            if (list.get(jj).getPlist().size() > 2) {
                int pointlastsize = list.get(jj).getPlist().size() - 1;
                int f = pointlastsize;
                int temp_p = 32;
                int dd = 0;
                // count trailing points with the base pressure 32 (at most 5)
                while (f >= 0) {
                    if (list.get(jj).getPlist().get(f).getPressure() == 32 && dd < 5) {
                        f--;
                        dd++;
                        continue;
                    } else {
                        // temp_p is the pressure above 32 of the last point before the trailing
                        // run. If every point holds 32 and there are at most five, the walk passes
                        // index 0 and temp_p stays 32. With more such points the walk stops after
                        // five, and temp_p becomes 0.
                        temp_p = list.get(jj).getPlist().get(f).getPressure() - 32;
                        break;
                    }

                }
                // dd is the length of the trailing run of pressure 32. Runs of length 0, 1 or 5
                // are left as they are. A run of 2 tapers one point, and a run of 3 or 4 tapers dd
                // - 2 points and removes the last point.
                if (dd > 1) {
                    if (dd < 5) {
                        if (dd > 2) {
                            for (int i = 0; i < dd - 2; i++) {
                                // Each tapered point gets the previous value times 0.95,
                                // truncated, plus 32. Example: temp_p 100 with dd 4 sets point f+1
                                // to 95 + 32 = 127 and point f+2 to 90 + 32 = 122.
                                temp_p = (int) (temp_p * 0.95f);
                                list.get(jj).getPlist().get(f + i + 1).setPressure(temp_p + 32);
                            }
                            // pointlastsize was taken before tapering and still indexes the final
                            // point. In the dd 4 case, point f+3 keeps its pressure of 32.
                            list.get(jj).getPlist().remove(pointlastsize);
                        } else {
                            for (int i = 0; i < dd - 1; i++) {
                                temp_p = (int) (temp_p * 0.95f);
                                list.get(jj).getPlist().get(f + i + 1).setPressure(temp_p + 32);
                            }
                        }
                    }
                }
            }

            sixpointsize += list.get(jj).getPlist().size();

        }
        Log.d("plast ", " pointsize#");
        Log.d("plast ", " pointsize#######$$$  " + sixpointsize + "   " + list.size());
        // The list is never null; it is empty when neither file yields a record.
        return list;
    }


    /**
     * Reads only the main file, with no folding, no time fix, no tail taper and no side file, and
     * returns the records sorted by time. Errors are logged, and the list then holds what was read
     * up to that point.
     */
    public static List<PacageData> readdata(String filepath, String dataname) {

        List<PacageData> list = new ArrayList<PacageData>();//保存原始数据

        InputStream fis = null;
        {
            try {

                fis = new FileInputStream(filepath + "/" + dataname);

                byte[] b = new byte[1024 * 4];
                // The header is read into b and dropped; records start right after it.
                fis.read(b, 0, Constants.FILE_HEAD_LENGTH);
                while (fis.read(b, 0, 2) != -1) {

                    int solt = UtilMethod.toInt(b, 0, 2);
                    if (solt > b.length) {
                        b = Arrays.copyOf(b, solt);
                    }
                    fis.read(b, 2, solt - 2);
                    list.add(new PacageData(b));

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Collections.sort is stable, so records with equal times stay in file order.
        Collections.sort(list, new Comparator<PacageData>() {
            @Override
            public int compare(PacageData o1, PacageData o2) {

                return Long.compare(o1.getTimes(), o2.getTimes());
            }
        });
        return list;
    }


    /**
     * Appends one record to the main file and never writes a header. The prefix is 2 plus the
     * total byte length of the entries in data. Only FileNotFoundException reaches the caller; other write errors
     * are logged.
     */
    public static void writedataOneline(List<byte[]> data, String filepath, String dataname) throws
            FileNotFoundException {

        // Example: entries of 10 and 6 bytes give a prefix value of 18.
        int total = 2;
        for (int i = 0; i < data.size(); i++) {
            total += data.get(i).length;
        }
        byte[] len2 = UtilMethod.toHH2(total);

        OutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath + "/" + dataname, true);
            fos.write(len2, 0, 2);
            for (int i = 0; i < data.size(); i++) {
                fos.write(data.get(i), 0, data.get(i).length);
            }

        } catch (FileNotFoundException e) {
            // Rethrown so the caller sees a path that cannot be opened. fos is still null at this
            // point, so finally has nothing to close.
            throw (e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one complete record: a 12-byte head holding length, time, colour, type and width,
     * followed by every entry of data in order. A new main file gets its header first. An existing
     * one keeps its first header, as in writebothdata.
     */
    public static void writedata(long pageno, long time, int color, int pentype, int penwidth, List<byte[]> data, String filepath, String dataname) throws FileNotFoundException {

        byte[] time4 = UtilMethod.toHH(time);
        byte[] color4 = UtilMethod.toHH(color);
        byte[] pentypeandwidth = {UtilMethod.inttobyte(pentype), UtilMethod.inttobyte(penwidth)};
        // The length assumes every entry is as long as the first one. data must not be empty,
        // because get(0) would throw. Example: three 6-byte entries give 12 + 3 × 6 = 30.
        int len = 12 + data.size() * (data.get(0).length);
        byte[] bytes3 = UtilMethod.toHH2(len);
        Log.d("writedata", "###%%% " + len + "  " + bytes3);
        // Record head: length at 0, time at 2, colour at 6, pen type at 10, width at 11.
        byte[] bytes2 = new byte[12];
        UtilMethod.byteadd(bytes2, bytes3, 0);
        UtilMethod.byteadd(bytes2, time4, 2);
        UtilMethod.byteadd(bytes2, color4, 6);
        UtilMethod.byteadd(bytes2, pentypeandwidth, 10);

		boolean creat = FileUtil.createFile(filepath + "/" + dataname);
		if (creat) {
			byte[] pageno8 = UtilMethod.toHH8(Util.getLongByStr(pageno));
			FileAddhead(filepath + "/" + dataname, pageno8, time4);
		}
		// The stream is opened before the try, so a FileNotFoundException reaches the caller;
		// other write errors are only logged.
		OutputStream fos = new FileOutputStream(filepath + "/" + dataname, true);
		try {
			fos.write(bytes2, 0, 12);
			for (int i = 0; i < data.size(); i++) {
				fos.write(data.get(i), 0, data.get(i).length);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the 16-byte file header: time at offset 0, then page number from offset 4, with unfilled
	 * bytes left zero. Append is false, so calling this on an existing file truncates all its
	 * records.
	 */
	public static void FileAddhead(String filepath, byte[] pageno8, byte[] time4) {
		OutputStream fos = null;
		OutputStreamWriter writer = null;
		try {
			fos = new FileOutputStream(filepath, false);
			writer = new OutputStreamWriter(fos);
			byte[] bytes3 = new byte[Constants.FILE_HEAD_LENGTH];
			UtilMethod.byteadd(bytes3, time4, 0);
			UtilMethod.byteadd(bytes3, pageno8, 4);
			fos.write(bytes3, 0, Constants.FILE_HEAD_LENGTH);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Both files are taken to start with a 16-byte header, which is dropped. allfilename is then
	 * reopened without append and rewritten from the sorted list. Each entry is written for as
	 * many bytes as its two-byte length prefix gives.
	 */
	public static void sortwritedata(String allfilename, String addfilename) {
		{
			FileInputStream finallfile = null;
			FileInputStream finaddfile = null;
			OutputStream file = null;
			try {
				finallfile = new FileInputStream(allfilename);
				finaddfile = new FileInputStream(addfilename);

				List<byte[]> list = new ArrayList();
				// The buffer starts at 1024 bytes and grows to fit the longest record read. The
				// header read also goes into it.
				byte[] b = new byte[1024];
				try {
					// Records from addfilename go into the list first. The sort below is stable,
					// so on equal keys they stay ahead of the records from allfilename.
					finaddfile.read(b, 0, Constants.FILE_HEAD_LENGTH);//默认丢弃头部数据
					while (finaddfile.read(b, 0, 2) != -1) {
						int solt = UtilMethod.toInt(b, 0, 2);
						if (solt > b.length) {
							b = Arrays.copyOf(b, solt);
						}
						finaddfile.read(b, 2, solt - 2);
						// A copy is needed because b is overwritten by the next read.
						list.add(Arrays.copyOf(b, solt));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					finallfile.read(b, 0, Constants.FILE_HEAD_LENGTH);//默认丢弃头部数据
					while (finallfile.read(b, 0, 2) != -1) {
						int solt = UtilMethod.toInt(b, 0, 2);
						if (solt > b.length) {
							b = Arrays.copyOf(b, solt);
						}
						finallfile.read(b, 2, solt - 2);
						list.add(Arrays.copyOf(b, solt));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Records are ordered by the value UtilMethod.toInt reads from each record with
				// arguments 1 and 4, compared by subtraction.
				Collections.sort(list, new Comparator<byte[]>() {
					@Override
					public int compare(byte[] o1, byte[] o2) {
						return UtilMethod.toInt(o1, 1, 4) - UtilMethod.toInt(o2, 1, 4);
					}
				});

				// If neither file holds a record, list.get(-1) throws IndexOutOfBoundsException.
				// Only FileNotFoundException is caught here, so the exception leaves the method
				// and allfilename is not rewritten, though finally still closes the streams.
				byte pageid1 = list.get(list.size() - 1)[1];
				byte pageid2 = list.get(list.size() - 1)[2];
				byte pageid3 = list.get(list.size() - 1)[3];
				byte pageid4 = list.get(list.size() - 1)[4];


				// Opening without append empties allfilename before any record is written back. No
				// header is written, so the file now starts directly at the first record.
				file = new FileOutputStream(allfilename);
				try {

					for (int i = 0; i < list.size(); i++) {
						int len = UtilMethod.toInt(list.get(i), 0, 2);
						// Each copy is written for the length in its own prefix, which equals the
						// size of the copy.
						file.write(list.get(i), 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				closeStream(finallfile);
				closeStream(finaddfile);
				closeStream(file);
			}
		}
	}

	/**
	 * Closes c if it is not null and logs a failed close. This lets the finally block above close
	 * all three streams in turn even when one of them fails.
	 */
	private static void closeStream(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Cuts a dwidth by height area from the centre of bitmap, saves it as a PNG at od, and returns
	 * the saved path, or an empty string when saving fails.
	 */
	public static String saveBitmap(String od, Bitmap bitmap, int dwidth, int height) {
		// The drawing uses a mutable ARGB_8888 copy, whatever the config of the source.
		Bitmap bit = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas;
		Bitmap varBit = Bitmap.createBitmap(dwidth, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.setBitmap(varBit);

		// The difference is divided as an int before the conversion to float. Example: width 1001
		// and dwidth 800 give left 100 and right 901.
		float left = (bit.getWidth() - dwidth) / 2;
		float right = bit.getWidth() - left;

		float top = (bit.getHeight() - height) / 2;
		float bottom = bit.getHeight() - top;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//drawBitmap最后一个参数为Paint，这里实现抗锯齿
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Constants.StrokeWidth);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The centre source rectangle is stretched onto the whole target. If the source is smaller
		// than the target, left and top are negative and the rectangle reaches past the source's
		// edges.
		canvas.drawBitmap(bit, new Rect((int) left, (int) top, (int) right, (int) bottom), new Rect(0, 0, varBit.getWidth(), varBit.getHeight()), paint);

		String path = saveBitmap(od, varBit);
		// varBit is recycled right after saving, so it cannot be returned or reused; the caller
		// gets only the path.
		varBit.recycle();
		//保存到文件
		return path;
	}
	/**
	 * Replaces any file at od with bmp as a PNG and returns its absolute path, or an empty string
	 * if the file cannot be opened or written.
	 */
	public static String saveBitmap(String od, Bitmap bmp) {
		File myCaptureFile = new File(od);
		if (myCaptureFile.exists()){
			boolean deleted = myCaptureFile.delete();
			Log.d(" saveBitmap ", "  saveBitmap " + deleted);

		}
		try {
			FileOutputStream fos = new FileOutputStream(myCaptureFile);
			// PNG is lossless, so the quality value of 100 does not change the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			return myCaptureFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Redraws a page's strokes into initbb, or into a new bitmap the size of the display when
	 * initbb is null, scaled to a view of viewwidth by viewheight. At most pointsize segments are
	 * drawn, and -1 means all of them. When the page has no records, initbb is returned as passed,
	 * null included.
	 */
	public static Bitmap drawPageBitmap(Context context, BijiPage page, int pointsize, float viewwidth, float viewheight, Bitmap initbb) {

		Bitmap var = initbb;
		List<PacageData> list = readdata(context, page.getFileurl(), page.getPageno());
		if (list == null || list.size() <= 0) {
			return var;
		}

		int size = list.size();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;

		float widthmm = Util.getFloatByStr(page.getWidth());
		float heightmm = Util.getFloatByStr(page.getHeight());


		// Pixels per point coordinate: view pixels per page millimetre times DOT_SPACE. Example: a
		// 1050-pixel view of a 210 mm page gives 5 × DOT_SPACE.
		float wscleNew = viewwidth * Constants.DOT_SPACE / widthmm;
		float hscleNew = Constants.DOT_SPACE * viewheight / heightmm;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//drawBitmap最后一个参数为Paint，这里实现抗锯齿
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);


		Canvas canvas = new Canvas();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//抗锯齿
		// Binding initbb first lets the clear below act on it. When initbb is null, the canvas is
		// switched to a new bitmap the size of the display instead.
		canvas.setBitmap(initbb);
		//初始化位图为透明
		Paint paintbg = new Paint();
		paintbg.setColor(Color.WHITE);
		paintbg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		if (initbb != null) {
			canvas.drawPaint(paintbg);

		} else {
			var = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(var);

		}
		// White is painted over the whole bitmap after the clear, so both branches start from an
		// opaque white page.
		canvas.drawColor(Color.WHITE);
		int surplusptize = 0;
		int lianxu = 0;
		for (int j = 0; j < size; j++) {
			PacageData item = list.get(j);

			int psize = item.getPlist().size();
			int color = item.getColor();
			float longdot = item.getPenwidth();

			// Dash and gap length are 15 times the pen width; width 2 gives dashes of 30 units
			// with gaps of 30 units.
			int dl = 15 * item.getPenwidth();
			// Cleared for every record so that a dashed record does not leave its effect on the
			// next solid one.
			paint.setPathEffect(null);

			paint.setColor(color);
			paint.setStrokeWidth(longdot);

			if (item.getPentype() == 1) {
				PathEffect effects = new DashPathEffect(new float[]{dl, dl}, 0);
				paint.setPathEffect(effects);
			}

			// Each pass draws the segment from the previous point to this one. The first pass
			// pairs point 0 with itself, which is a zero-length segment. nextp is used only in the
			// logs.
			for (int ii = 0; ii < psize; ii++) {
				TrackPoint startp;
				if (ii == 0) {
					startp = (item.getPlist().get(0));
				} else {
					startp = (item.getPlist().get(ii - 1));
				}

				TrackPoint endp = (item.getPlist().get(ii));
				TrackPoint nextp;

				if (ii > 1) {
					nextp = item.getPlist().get(ii - 2);
				} else {
					nextp = item.getPlist().get(0);
				}

				// The width set above is replaced for each segment by DrawPointUtil.getline_width
				// of the start point's pressure and the pen width, cut to an int.
				int i = (int) DrawPointUtil.getline_width(startp.getPressure(), item.getPenwidth());

				paint.setStrokeWidth(i);


				float startpx = startp.point.x * wscleNew;
				float startpy = startp.point.y * hscleNew;
				float endpx = endp.point.x * wscleNew;
				float endpy = endp.point.y * hscleNew;


				// An x of -1 marks a gap: a segment is drawn only when neither end has x equal to
				// -1. lianxu counts segments drawn in a row and appears only in the logs.
				if (startp.point.x == -1 && endp.point.x == -1) {
					System.out.println("Draw Point1:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
					lianxu = 0;
				} else if (startp.point.x == -1) {
					System.out.println("Draw Point2:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
					lianxu = 1;
				} else if (endp.point.x != -1) {
					canvas.drawLine(startpx, startpy, endpx, endpy, paint);
					surplusptize += 1;
					// Counts drawn segments across all records; reaching pointsize returns the
					// partly drawn bitmap. With pointsize 0, the first segment is still drawn
					// before the return. With -1, drawing never stops early.
					if (surplusptize >= pointsize && pointsize != -1) {
						return var;
					}
					lianxu += 1;
				} else {
					System.out.println("Draw Point3:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
					lianxu = 0;
				}

			}
		}
		Log.d("bijiPage.getImageurl", "bijiPage.getImageurl " + page.getImageurl());

		return var;
	}
	/**
	 * Draws prepared points over a grey bitmap the size of the display. list holds, per record,
	 * points already in view coordinates, while list1, read from the page's files, supplies each
	 * record's colour, width and pen type by the same index. The page area is viewwidth by
	 * viewheight at offset (daxiao1, daxiao2). Returns null when the page has no records.
	 */
	public static Bitmap drawPageBitmap(Context context, BijiPage page, int pointsizeall, float viewwidth, float viewheight, List<List<PointDoInter>> list,
										Bitmap initbb, float daxiao1, float daxiao2) {
		List<PacageData> list1 = readdata(context, page.getFileurl(), page.getPageno());
        if (list1 == null || list1.size() <= 0) {
            return null;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;

        float widthdpi = Util.getFloatByStr(page.getWidth());
        float heightdpi = Util.getFloatByStr(page.getHeight());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//drawBitmap最后一个参数为Paint，这里实现抗锯齿
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The grey background shows around the page area.
        Bitmap var = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//抗锯齿
        canvas.setBitmap(var);

        canvas.drawColor(Util.getColorRes(R.color.grey));

        if (initbb != null) {
            Rect dest1 = new Rect(0, 0, initbb.getWidth(), initbb.getHeight());
            Rect srcRect2 = new Rect((int) daxiao1 + 0, (int) daxiao2 + 0, (int) daxiao1 + (int) viewwidth, (int) daxiao2 + (int) viewheight);
            // dest1 is passed as the source rectangle (all of initbb) and srcRect2 as the
            // destination, so initbb is stretched onto the page area.
            canvas.drawBitmap(initbb, dest1, srcRect2, paint);

        } else {
			Paint paintbg = new Paint();
			paintbg.setColor(Color.WHITE);
			paintbg.setStyle(Paint.Style.FILL);

			Rect dest2 = new Rect(0 + (int) daxiao1, 0 + (int) daxiao2, (int) viewwidth + (int) daxiao1, (int) viewheight + (int) daxiao2);
			// Without initbb, the page area is a plain white rectangle on the grey.
			canvas.drawRect(dest2, paintbg);


		}


        int surplusptize = 0;
        for (int j = 0; j < list.size(); j++) {
			// list must have no more entries than list1, or get(j) throws
			// IndexOutOfBoundsException.
			PacageData item = list1.get(j);
			if (item == null) {
				continue;
			}
            List<PointDoInter> ilist = list.get(j);
            int psize = ilist.size();
            int color = item.getColor();
            float longdot = item.getPenwidth();

            int dl = 15 * item.getPenwidth();

            paint.setColor(color);
            paint.setStrokeWidth(longdot);

            if (item.getPentype() == 1) {
                PathEffect effects = new DashPathEffect(new float[]{dl, dl}, 0);
                paint.setPathEffect(effects);
            } else {
                paint.setPathEffect(null);
            }

            for (int ii = 0; ii < psize; ii++) {
                PointDoInter startp;
                if (ii == 0) {
                    startp = (ilist.get(0));
                } else {
                    startp = (ilist.get(ii - 1));
                }

                PointDoInter endp = (ilist.get(ii));
                int i = (int) DrawPointUtil.getline_width(startp.getPress(), item.getPenwidth());

                paint.setStrokeWidth(i);

                // Points are drawn at their stored coordinates, with no scaling applied here.
                float startpx = startp.getX();
                float startpy = startp.getY();
                float endpx = endp.getX();
                float endpy = endp.getY();
                canvas.drawLine(startpx, startpy, endpx, endpy, paint);
                // Only points flagged islast count toward pointsizeall, and -1 draws everything.
                if (startp.isIslast()) {
                    surplusptize += 1;
                    if (surplusptize >= pointsizeall && pointsizeall != -1) {
                        return var;
                    }
                }

            }
        }
        Log.d("bijiPage.getImageurl", "bijiPage.getImageurl " + page.getImageurl());
        return var;
    }
    /**
     * Same drawing as the first overload, but always into a new bitmap the size of the display,
     * and it returns null when the page has no records.
     */
    public static Bitmap drawPageBitmap(Context context, BijiPage page, int pointsize, float viewwidth, float viewheight) {

        List<PacageData> list = readdata(context, page.getFileurl(), page.getPageno());
        if (list == null || list.size() <= 0) {
            return null;
        }


        int size = list.size();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;

        float widthdpi = Util.getFloatByStr(page.getWidth());
        float heightdpi = Util.getFloatByStr(page.getHeight());


        float wscleNew = viewwidth * Constants.DOT_SPACE / widthdpi;
        float hscleNew = Constants.DOT_SPACE * viewheight / heightdpi;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//drawBitmap最后一个参数为Paint，这里实现抗锯齿
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);


        // The bitmap is the size of the display, while the scale factors map the page onto
        // viewwidth by viewheight.
        Bitmap var = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//抗锯齿
        canvas.setBitmap(var);

        canvas.drawColor(Color.WHITE);
        int surplusptize = 0;
        int lianxu = 0;
        for (int j = 0; j < size; j++) {
            PacageData item = list.get(j);

            int psize = item.getPlist().size();
            int color = item.getColor();
            float longdot = item.getPenwidth();

            int dl = 15 * item.getPenwidth();
            paint.setPathEffect(null);

            paint.setColor(color);
            paint.setStrokeWidth(longdot);

            if (item.getPentype() == 1) {
                PathEffect effects = new DashPathEffect(new float[]{dl, dl}, 0);
                paint.setPathEffect(effects);
            }

            for (int ii = 0; ii < psize; ii++) {
                TrackPoint startp;
                if (ii == 0) {
                    startp = (item.getPlist().get(0));
                } else {
                    startp = (item.getPlist().get(ii - 1));
                }

                TrackPoint endp = (item.getPlist().get(ii));
                TrackPoint nextp;

                if (ii > 1) {
                    nextp = item.getPlist().get(ii - 2);
                } else {
                    nextp = item.getPlist().get(0);
                }

                int i = (int) DrawPointUtil.getline_width(startp.getPressure(), item.getPenwidth());

                paint.setStrokeWidth(i);


                float startpx = startp.point.x * wscleNew;
                float startpy = startp.point.y * hscleNew;
                float endpx = endp.point.x * wscleNew;
                float endpy = endp.point.y * hscleNew;


                if (startp.point.x == -1 && endp.point.x == -1) {
                    System.out.println("Draw Point1:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                    lianxu = 0;
                } else if (startp.point.x == -1) {
                    System.out.println("Draw Point2:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                    lianxu = 1;
                } else if (endp.point.x != -1) {
                    canvas.drawLine(startpx, startpy, endpx, endpy, paint);
                    surplusptize += 1;
                    if (surplusptize >= pointsize && pointsize != -1) {
                        return var;
                    }
                    lianxu += 1;
                } else {
                    System.out.println("Draw Point3:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                    lianxu = 0;
                }

            }
        }
        Log.d("bijiPage.getImageurl", "bijiPage.getImageurl " + page.getImageurl());

        return var;
    }

    /**
     * Draws at the page's physical size on this display: the bitmap is the page's millimetres
     * times pixels per millimetre. An existing initbb is cleared and reused without resizing. When
     * there are no records, initbb is returned as passed.
     */
    public static Bitmap drawPageBitmap(Context context, BijiPage page, int pointsize, Bitmap initbb) {
        Bitmap var = initbb;
        List<PacageData> list = readdata(context, page.getFileurl(), page.getPageno());
        if (list == null || list.size() <= 0) {
            return var;
        }

        int size = list.size();
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float widthdpi = Util.getFloatByStr(page.getWidth());
        // densityDpi pixels per inch divided by 25.4 mm per inch. Example: 254 dpi gives 10 px per
        // mm, so a page 210 mm wide is 2100 pixels.
        float pxpermm = densityDpi / 25.4f;
        int wupx = (int) (widthdpi * pxpermm);
        int hupx = (int) (Util.getFloatByStr(page.getHeight()) * pxpermm);
        // Pixels per point coordinate; the same factor is used for x and y.
        float scale = pxpermm * Constants.DOT_SPACE;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//drawBitmap最后一个参数为Paint，这里实现抗锯齿
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        Canvas canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//抗锯齿
        canvas.setBitmap(initbb);
        //初始化位图为透明
        Paint paintbg = new Paint();
        paintbg.setColor(Color.WHITE);
        paintbg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // An existing initbb is cleared and reused at its own size; only a null one gets a new
        // page-sized bitmap.
        if (initbb != null) {
            canvas.drawPaint(paintbg);
            Log.d("saveBitmapForPdfpage ", "saveBitmapForPdfpage createBitmap  notnull  " + size);
        } else {
            var = Bitmap.createBitmap(wupx, hupx, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(var);
            Log.d("saveBitmapForPdfpage ", "saveBitmapForPdfpage createBitmap null  " + size);
        }
        // White covers the cleared bitmap, so the page starts opaque white.
        canvas.drawColor(Color.WHITE);
        int surplusptize = 0;
        for (int j = 0; j < size; j++) {
            PacageData item = list.get(j);

            int psize = item.getPlist().size();
            int color = item.getColor();
            float longdot = item.getPenwidth();

            int dl = item.getPenwidth() * 15;
            paint.setPathEffect(null);

            paint.setColor(color);
            paint.setStrokeWidth(longdot);

            if (item.getPentype() == 1) {
                PathEffect effects = new DashPathEffect(new float[]{dl, dl}, 0);
                paint.setPathEffect(effects);
            }

            for (int ii = 0; ii < psize; ii++) {
                TrackPoint startp;
                if (ii == 0) {
                    startp = (item.getPlist().get(0));
                } else {
                    startp = (item.getPlist().get(ii - 1));
                }

                TrackPoint endp = (item.getPlist().get(ii));

                int i = (int) DrawPointUtil.getline_width(startp.getPressure(), item.getPenwidth());

                paint.setStrokeWidth(i);

                float startpx = startp.point.x * scale;
                float startpy = startp.point.y * scale;
                float endpx = endp.point.x * scale;
                float endpy = endp.point.y * scale;

                // Segments touching a point with x equal to -1 are skipped. The first pass draws
                // point 0 to itself.
                if (startp.point.x != -1 && endp.point.x != -1) {
                    canvas.drawLine(startpx, startpy, endpx, endpy, paint);
                    surplusptize += 1;
                    if (surplusptize >= pointsize && pointsize != -1) {
                        return var;
                    }
                }
            }
        }
        Log.d("bijiPage.getImageurl", "bijiPage.getImageurl " + page.getImageurl());
        return var;
    }


    public static Bitmap drawPageBitmap(Context context, BijiPage page, int pointsize) {
        // A stored image takes precedence, so pointsize has no effect when one exists.
        Bitmap bitm = BitmapUtils.getPageBitmap(page.getImageurl());
        if (bitm != null) {
            return bitm;
        }

        List<PacageData> list = readdata(context, page.getFileurl(), page.getPageno());
        // Otherwise the strokes are rendered at physical size over the picture BitmapUtils returns
        // for the page's type and number, with pointsize limiting segments as in the other
        // overloads.
        Bitmap bitmap = drawPageBitmap(context, list, pointsize, page.getWidth(), page.getHeight(), page);

        return bitmap;
    }
    /**
     * Renders list at physical page size over the picture for the page's type and number, scaling
     * stroke widths from on-screen size to bitmap size. widthdpi and heightdpi are parsed with
     * Util.getFloatByStr and used as millimetres, as in the other overloads. Returns null for a
     * null or empty list.
     */
    public static Bitmap drawPageBitmap(Context context, List<PacageData> list, int pointsize, String widthdpi, String heightdpi, BijiPage page) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        // cvw[0] is the on-screen page width that Util.getC_width gives for these dimensions, and
        // it is the base for stroke scaling below.
        float[] cvw = Util.getC_width(context, Util.getFloatByStr(widthdpi), Util.getFloatByStr(heightdpi));
        float vwsize_new = cvw[0];
        float vhsize_new = cvw[1];


        int size = list.size();

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        float widthdpi_ = Util.getFloatByStr(widthdpi);
        float pxpermm = densityDpi / 25.4f;

        int wupx = (int) (widthdpi_ * pxpermm);
        int hupx = (int) (Util.getFloatByStr(heightdpi) * pxpermm);
        float scale = pxpermm * Constants.DOT_SPACE;


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//drawBitmap最后一个参数为Paint，这里实现抗锯齿
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);


        // The page bitmap is sized to the page's millimetres on this display.
        Bitmap var = Bitmap.createBitmap(wupx, hupx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//抗锯齿
        canvas.setBitmap(var);

        Bitmap bg = BitmapUtils.getPageBitmap(context, page.getPagetype() + "", page.getPageno() + "");
        if (bg != null) {
            int w = bg.getWidth();
            int h = bg.getHeight();
            Rect destRect = new Rect(0, 0, w, h);
            Rect srcRect1 = new Rect(0, 0, wupx, hupx);
            // destRect is passed as the source (all of bg) and srcRect1 as the destination (all of
            // the page bitmap), so the picture is stretched to fit. Without a picture, nothing
            // fills the bitmap before the strokes are drawn.
            canvas.drawBitmap(bg, destRect, srcRect1, paint);
        }

        int surplusptize = 0;
        int lianxu = 0;
        for (int j = 0; j < size; j++) {
            PacageData item = list.get(j);

            int psize = item.getPlist().size();
            int color = item.getColor();
            float longdot = item.getPenwidth();

            int dl = 15 * item.getPenwidth();
            paint.setPathEffect(null);

            paint.setColor(color);
            paint.setStrokeWidth(longdot);

            if (item.getPentype() == 1) {
                PathEffect effects = new DashPathEffect(new float[]{dl, dl}, 0);
                paint.setPathEffect(effects);
            }

            for (int ii = 0; ii < psize; ii++) {
                TrackPoint startp;
                if (ii == 0) {
                    startp = (item.getPlist().get(0));
                } else {
                    startp = (item.getPlist().get(ii - 1));
                }

                TrackPoint endp = (item.getPlist().get(ii));
                TrackPoint nextp;

                if (ii > 1) {
                    nextp = item.getPlist().get(ii - 2);
                } else {
                    nextp = item.getPlist().get(0);
                }

                int i = (int) DrawPointUtil.getline_width(startp.getPressure(), item.getPenwidth());

                // i * wupx is an int product, which is then divided as a float. Example: width 3,
                // wupx 2100 and vwsize_new 1050 give a stroke of 6.
                paint.setStrokeWidth(i * wupx / vwsize_new);

                float startpx = startp.point.x * scale;
                float startpy = startp.point.y * scale;
                float endpx = endp.point.x * scale;
                float endpy = endp.point.y * scale;


                if (startp.point.x == -1 && endp.point.x == -1) {
                    System.out.println("Draw Point1:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                    lianxu = 0;
                } else if (startp.point.x == -1) {
                    System.out.println("Draw Point2:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                    lianxu = 1;
                } else if (endp.point.x != -1) {
                    canvas.drawLine(startpx, startpy, endpx, endpy, paint);
                    surplusptize += 1;
                    if (surplusptize >= pointsize && pointsize != -1) {
                        return var;
                    }
                    lianxu += 1;
                } else {
                    System.out.println("Draw Point3:" + ii + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                    lianxu = 0;
                }

            }
        }

        return var;
    }

    /**
     * Writes a one-page PDF from a page's stored image. Returns null when the notebook, the page
     * or its stored image cannot be found. Otherwise it returns the target file even if writing
     * failed, because errors are only logged.
     */
    public static File saveBijiForPdf(Context context, String bijiid, String savepageid) {


        String savedir = FileUtil.getSdcardpath(context);
        Biji bijiobj = Biji.selectOne(bijiid + "");
        if (bijiobj == null) {
            return null;
        }
        BijiPage plistdatapage = BijiPage.selectOne(savepageid);
        if (plistdatapage == null) {
            return null;
        }

        String savefilename = bijiobj.getTitle();
        if (savefilename == null || savefilename.equals("")) {
            // Fixed fallback name for a notebook without a title.
            savefilename = "手记";
        }
        // A timestamp in yyyyMMddHHmmss form follows the title, so two exports get different names
        // unless they are made in the same second.
        savefilename = savefilename + DateUtil.getDateString(new Date(), "yyyyMMddHHmmss") + ".pdf";
        // The page's stored image is required; no rendering is attempted here.
        Bitmap bitmap = BitmapUtils.getPageBitmap(plistdatapage.getImageurl());
        if (bitmap == null) {
            return null;
        }

        File file = new File(savedir + "/" + FileUtil.DATA_PDF_DIRNAME_PATH, savefilename);
        // The mkdirs result is not checked; a missing directory shows up only as a logged
        // FileNotFoundException when the file is opened.
        file.getParentFile().mkdirs();
        PdfDocument document = new PdfDocument();
        // Added as page number 1.
        saveBitmapForPdfpage(document, bitmap, savedir + "/" + FileUtil.DATA_PDF_DIRNAME_PATH, savefilename, 1);
        Log.d("saveBitmapForPdfpage ", " saveBitmapForPdfpage ");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            document.writeTo(outputStream);
            Log.d("saveBitmapForPdfpage ", " outputStream ");

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {

            // The document is closed whether or not writing succeeded.
            document.close();
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return file;
    }

    /**
     * Exports every page of a notebook to one PDF, each page from its stored image or, failing
     * that, rendered from its stroke files. Returns null when the notebook or its pages cannot be
     * found. Otherwise it returns the target file, even if writing failed.
     */
    public static File saveBijiForPdf(Context context, String bijiid) {
        String savedir = FileUtil.getSdcardpath(context);
        Biji bijiobj = Biji.selectOne(bijiid + "");
        if (bijiobj == null) {
            return null;
        }

        List<BijiPage> pagelist = BijiPage.selectAllbyBijiid(bijiid + "");
        if (pagelist == null || pagelist.size() <= 0) {
            return null;
        }

        List<Bitmap> bitmaps = new ArrayList<>();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;

        float widthdpi = Util.getFloatByStr(bijiobj.getWidth());
        float pxpermm = densityDpi / 25.4f;
        int coverw = (int) (widthdpi * pxpermm);
        // Cover size in pixels: the notebook's millimetres times this display's pixels per
        // millimetre.
        int coverh = (int) (Util.getFloatByStr(bijiobj.getHeight()) * pxpermm);

        String pathimg = bijiobj.getImgurl();
        Bitmap imgbijiBitmap = BitmapFactory.decodeFile(pathimg);
        Bitmap savecoverbitmapimg = Bitmap.createBitmap(coverw, coverh, Bitmap.Config.ARGB_8888);
        String savefilename = bijiobj.getTitle();
        String describe = bijiobj.getBeizhu();
        // The cover is drawn only when the cover image decodes and either the title or the
        // description is non-empty.
        if (imgbijiBitmap != null && ((savefilename != null && !savefilename.equals("")) || (describe != null && !describe.equals("")))) {

            // in_fz1 and in_fz2 are a fifteenth and a thirtieth of the cover width; a cover 2100
            // pixels wide gives 140 and 70.
            int in_fz1 = coverw / 15;
            int in_fz2 = coverw / 30;


            Paint textpain = new Paint();
            textpain.setColor(Color.BLACK);// 设置颜色
            textpain.setTextAlign(Paint.Align.CENTER);// 设置对齐方式
            textpain.setTextSize(in_fz1);// 设置字体大小
            textpain.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));


            Canvas coverCanvas = new Canvas(savecoverbitmapimg);
            coverCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//抗锯齿


            // 在画布上画背景图片
            int wsize = imgbijiBitmap.getWidth();
            int hsize = imgbijiBitmap.getHeight();
            Rect dest = new Rect(0, 0, wsize, hsize);
            Rect srcRect = new Rect(0, 0, coverw, coverh);
            // The image is stretched over the whole cover: the Rect named dest is the source, and
            // srcRect is the destination.
            coverCanvas.drawBitmap(imgbijiBitmap, dest, srcRect, textpain);
            textpain.setTextAlign(Paint.Align.LEFT);
            textpain.setTextSize(in_fz2);
            textpain.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

            if (describe != null && !describe.equals("")) {
                // Only the description is drawn on the cover; the title goes into the file name.
                Util.lineFeed(coverCanvas, describe, in_fz2 / 2, coverw - in_fz2, textpain, in_fz2, in_fz2, in_fz1 * 4);
            }

        }

        if (savefilename == null || savefilename.equals("")) {
            savefilename = "手记";
        }
        savefilename = savefilename + DateUtil.getDateString(new Date(), "yyyyMMddHHmmss") + ".pdf";
        String savepath = savedir + "/" + FileUtil.DATA_PDF_DIRNAME_PATH;

        bitmaps.add(savecoverbitmapimg);

        File file = new File(savepath, savefilename);
        PdfDocument document = new PdfDocument();
        File savefolder = new File(savepath);
        if (!savefolder.exists()) {
            // A failed mkdirs is only reported. The write below then fails, and that failure is
            // logged.
            if (!savefolder.mkdirs()) {
                DebugUtil.showError("--Method--", "copyFolder: cannot create directory.");
            }
        }
        new ArrayList<>();
        // One canvas is reused for every rendered page by binding it to that page's new bitmap.
        Canvas canvasbackground = new Canvas();
        canvasbackground.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//抗锯齿
        Log.d("saveBitmapForPdfpage ", " for ");
        for (int i = 0; i < pagelist.size(); i++) {
            Log.d("saveBitmapForPdfpage ", " for 1 ");
            BijiPage bijiobjpagetemp = pagelist.get(i);

            // A page without a stored image is rendered like the physical-size drawPageBitmap
            // overload, but with no segment limit.
            Bitmap bitmap = BitmapUtils.getPageBitmap(bijiobjpagetemp.getImageurl());
            if (bitmap == null) {
                List<PacageData> datalist = readdata(context, bijiobjpagetemp.getFileurl(), bijiobjpagetemp.getPageno());
                // A page with no stored image and no records keeps a null bitmap and gets no PDF
                // page.
                if (datalist != null && datalist.size() > 0) {
                    int size = datalist.size();
                    int pagedpi = context.getResources().getDisplayMetrics().densityDpi;
                    float pagewidthmm = Util.getFloatByStr(bijiobjpagetemp.getWidth());
                    float pagepxpermm = pagedpi / 25.4f;
                    int wupx = (int) (pagewidthmm * pagepxpermm);
                    int hupx = (int) (Util.getFloatByStr(bijiobjpagetemp.getHeight()) * pagepxpermm);
                    float scale = Constants.DOT_SPACE * pagepxpermm;

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(1);
                    paint.setColor(Color.BLACK);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setTextSize(30);
                    Paint paintbg = new Paint();
                    paintbg.setColor(Color.TRANSPARENT);
                    paintbg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    // Each rendered page gets a fresh bitmap at physical size, filled with white
                    // below.
                    bitmap = Bitmap.createBitmap(wupx, hupx, Bitmap.Config.ARGB_8888);
                    Log.d("saveBitmapForPdfpage ", "saveBitmapForPdfpage createBitmap null  " + size);
                    canvasbackground.setBitmap(bitmap);
                    canvasbackground.drawColor(Color.WHITE);
                    int lianxu = 0;
                    for (int j = 0; j < size; j++) {
                        PacageData item = datalist.get(j);

                        int psize = item.getPlist().size();
                        int color = item.getColor();
                        float longdot = item.getPenwidth();

                        int dl = 15 * item.getPenwidth();
                        paint.setPathEffect(null);

                        paint.setColor(color);
                        paint.setStrokeWidth(longdot);

                        if (item.getPentype() == 1) {
                            PathEffect effects = new DashPathEffect(new float[]{dl, dl}, 0);
                            paint.setPathEffect(effects);
                        }

                        for (int ii = 0; ii < psize; ii++) {
                            TrackPoint startp;
                            if (ii == 0) {
                                startp = (item.getPlist().get(0));
                            } else {
                                startp = (item.getPlist().get(ii - 1));
                            }

                            TrackPoint endp = (item.getPlist().get(ii));
                            TrackPoint nextp;

                            if (ii > 1) {
                                nextp = item.getPlist().get(ii - 2);
                            } else {
                                nextp = item.getPlist().get(0);
                            }

                            // Here the width is used as returned, not cut to an int as in the
                            // drawPageBitmap overloads.
                            paint.setStrokeWidth(DrawPointUtil.getline_width(startp.getPressure(), item.getPenwidth()));

                            float startpx = startp.point.x * scale;
                            float startpy = startp.point.y * scale;
                            float endpx = endp.point.x * scale;
                            float endpy = endp.point.y * scale;

                            // These logs print the page index i, not the point index.
                            if (startp.point.x == -1 && endp.point.x == -1) {
                                System.out.println("Draw Point1:" + i + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                                lianxu = 0;
                            } else if (startp.point.x == -1) {
                                System.out.println("Draw Point2:" + i + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                                lianxu = 1;
                            } else if (endp.point.x != -1) {
                                canvasbackground.drawLine(startpx, startpy, endpx, endpy, paint);
                                lianxu += 1;
                            } else {
                                System.out.println("Draw Point3:" + i + "," + nextp.point + "," + startp.point + "," + endp.point + ",linetype=" + lianxu);
                                lianxu = 0;
                            }
                        }
                    }
                    Log.d("bijiPage.getImageurl", "bijiPage.getImageurl " + bijiobjpagetemp.getImageurl());
                }
            }

            if (bitmap != null) {
                Log.d("saveBitmapForPdfpage ", " saveBitmapForPdfpage " + i);
                Log.d("saveBitmapForPdfpage ", "saveBitmapForPdfpage bitmap.getAllocationByteCount() 11 " + i);
                // Page numbers are the list index starting from 0, so a skipped page leaves a gap
                // in the numbering.
                saveBitmapForPdfpage(document, bitmap, savedir + "/" + FileUtil.DATA_PDF_DIRNAME_PATH,
                        savefilename, i);
            }
        }
        Log.d("saveBitmapForPdfpage ", " saveBitmapForPdfpage ");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            document.writeTo(outputStream);
            Log.d("saveBitmapForPdfpage ", " outputStream ");

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {

            document.close();
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return file;
    }
    /**
     * Adds one PDF page at half the bitmap's pixel size and draws the whole bitmap scaled into it;
     * index becomes the page number. Example: a 2100 × 2970 bitmap gives a 1050 × 1485 page.
     */
    public static void saveBitmapForPdfpage(PdfDocument document, Bitmap bitmap, String storeDirectory, String orderNumber,
                                            int index) {
        float s = 0.5f;

        int finalwidth = (int) (bitmap.getWidth() * s); // 纸张宽度、高度
        int finalheight = (int) (bitmap.getHeight() * s);//  纸张宽度、高度

        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//new一个画笔

        // PdfDocument page sizes are in PostScript points, so the page's physical size depends on
        // the bitmap's pixel count.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(finalwidth, finalheight, index).create();

        // startPage must be matched by finishPage before another page starts, and this method does
        // both within one call.
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, finalwidth, finalheight), paint);
        Log.d("saveBitmapForPdfpage ", " saveBitmapForPdfpage PdfDocument " + index);
        paint.setTextSize(60);
        document.finishPage(page);
    }
    /**
     * Writes list as one PDF at storeDirectory/orderNumber, creating the directory if needed.
     * Every page uses half the size of the second bitmap, or of the first when there is only one,
     * and each bitmap is stretched to that size. An empty list throws at get(0).
     */
    public static File saveBitmapForPdf(List<Bitmap> list, String storeDirectory, String orderNumber) {
        {

            File f = new File(storeDirectory);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    DebugUtil.showError("--Method--", "copyFolder: cannot create directory.");
                }
            }
            PdfDocument document = new PdfDocument();

            // Example: a 1000 × 1400 first bitmap and a 2100 × 2970 second bitmap give 1050 × 1485
            // for all pages, so the first bitmap is enlarged to fit.
            int wint = (int) (list.get(0).getWidth() * 0.5f);
            int hint = (int) (list.get(0).getHeight() * 0.5f);
            if (list.size() > 1) {
                wint = (int) (list.get(1).getWidth() * 0.5f);
                hint = (int) (list.get(1).getHeight() * 0.5f);
            }
            float s = 0.5f;
            Matrix matrix = new Matrix();
            matrix.postScale(s, s);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//new一个画笔
            for (int i = 0; i < list.size(); i++) {
                Bitmap bitmap = list.get(i);
                // Page numbers run from 0 in list order.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(wint, hint, i).create();
                PdfDocument.Page page = document.startPage(pageInfo);
                Canvas canvas = page.getCanvas();
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, wint, hint), paint);
                document.finishPage(page);

            }
            File file = new File(storeDirectory, orderNumber);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                document.writeTo(outputStream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                document.close();
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The file is returned even when writing failed, because errors are only logged.
            return file;
        }
    }
	
	/**
	 * Loads the page's stored image, or renders the page in full, and writes it as a PNG to the
	 * page's image path. pageid must select a page, because page is used without a null check.
	 * Returns the saved path or an empty string.
	 */
	public static String saveBitmapbypageid(Context context, String pageid) {
		BijiPage page = BijiPage.selectOne(pageid);
		Bitmap bitmap = drawPageBitmap(context, page, -1);
		String pathsave = "";
		if (bitmap != null) {
			// When a stored image was loaded, the same file is deleted and written again.
			pathsave = saveBitmap(page.getImageurl(), bitmap);
		}
		return pathsave;
	}

	/**
	 * Same as saveBitmapbypageid, but writes to an img folder under the sdcard path with the page
	 * number as the file name, creating the folder first.
	 */
	public static String saveBitmapbypageidTosdcard(Context context, String pageid) {
		BijiPage page = BijiPage.selectOne(pageid);
		Bitmap bitmap = drawPageBitmap(context, page, -1);
		String pathsave = "";
		if (bitmap != null) {
			String szdir = FileUtil.getSdcardpath(context) + "/" + "img/";
			File f = new File(szdir);
			if (!f.exists()) {
				if (!f.mkdirs()) {
					DebugUtil.showError("--Method--", "copyFolder: cannot create directory.");
				}
			}
			// szdir already ends with a slash, and another one is added before the page number.
			pathsave = saveBitmap(szdir + "/" + page.getPageno() + ".png", bitmap);
		}
		return pathsave;
	}


	public static void addOfflineData() {
	}

	public void saveData(String s, String s1) {
	}
}
