/*
 * Decodes batches of pen records received over BLE and stores the pen strokes in page data files
 * for the current note. Receive(byte[]) passes 6-byte records to Receive(data, len), which calls
 * PointDataDecoder once per record. The decoder keeps paper type, page number, stroke id,
 * page-changed flag and a running timestamp in fields, so a page header or timestamp in one batch
 * applies to points in later batches until initstroke resets it. Receive then sends an
 * acknowledgement for page headers through the callback and, using BijiManager's shared current
 * note and page, creates or finds the database rows for the page. Finally it broadcasts progress
 * and appends each pen-down point to the page's data files.
 */
package com.dalrilor.bibinotes.blemanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrilor.bibinotes.BangApplication;
import com.dalrilor.bibinotes.common.BledataUtil;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.iface.Callback;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.text.textfiledecode;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps decoder state and the selected page between batches, so one instance should handle a
 * device's records in arrival order.
 */
public class NewBatchManager2 {
    /**
     * Set from the press field of the last paper-type record and copied onto every decoded record.
     */
    int __paper_type = 0; //  纸张类型
    /**
     * Low 32 bits come from a paper-type record and high 32 bits from the following high-page
     * record.
     */
    long __page_no = 0;//纸张页数

    /**
     * Holds the 2-bit stroke id of the last pen point; -1 never matches a 2-bit id, so the next
     * point always starts a new stroke.
     */
    int __stroke_count = -1;//笔画ID
    /**
     * True after a header that changed the page, so the next pen point is marked as a stroke
     * start.
     */
    boolean __page_changed = false;//是否换页
    /**
     * Milliseconds; set by a timestamp record and advanced by 8 for each pen point, so it stays
     * -1-based until the first timestamp arrives.
     */
    long __timestamp = -1;
    /**
     * The page the current batch is written to; it is taken from header records and then from the
     * last record of each batch.
     */
    long select_page_no;
    int select_page_type;
    Callback callback;
    /**
     * Counts pen points written since the last full write; above 80 it forces a full write.
     */
    int lessstatus = 0;
    /**
     * Note directory path; the page's files go under its "/data/" and "/img/" subfolders.
     */
    String select_datapath;
    /**
     * Time in ms of the last acknowledgement; -1 makes the first header always acknowledged.
     */
    long sendAckTime = -1;
    Context mcontext;
    /**
     * Base name of the page's data file, derived from the page number or from the page row's file
     * URL.
     */
    String filename="";

    public NewBatchManager2(Context context, Callback callback2) {
        mcontext = context;
        callback = callback2;
    }

    /**
     * Resets the decoder's paper, page and stroke state, but keeps __timestamp, the selected page
     * and lessstatus.
     */
    public void initstroke() {
        __paper_type = 0; //  纸张类型
        __page_no = 0;//纸张页数

        __stroke_count = -1;//笔画ID
        __page_changed = false;//是否换页
    }

    /**
     * Decodes one batch, handles a leading page header, resolves the note and page rows, then
     * writes the points. FileNotFoundException comes from the file writes.
     */
    public void Receive(byte[] data, int BATCHDATA_BYTE_LEN) throws FileNotFoundException {
        ArrayList<PointData> pointTmplist = new ArrayList<PointData>();
        // Taken once per batch in seconds, so all points of a batch are written with the same time
        // value.
        long current_time = System.currentTimeMillis() / 1000;
        // Records start after a 2-byte header whose first byte is echoed in acknowledgements. With
        // 14 bytes and length 6, i takes 2 and 8; a trailing partial record is skipped.
        for (int i = 2; i <= data.length - BATCHDATA_BYTE_LEN; i += BATCHDATA_BYTE_LEN) {
            PointData pointDatatmp = PointDataDecoder(data, i);
            // Timestamp and package-id records only update decoder state, so they are not kept as
            // points.
            if (pointDatatmp.getPress() != Constants.FUNC_TIME_STAMEP && pointDatatmp.getPress() != Constants.FUNC_BATCHDATA_PACKAGEID) {
                pointTmplist.add(pointDatatmp);
            }
            Log.d("NewBatch##%%%%%", "  time " + pointDatatmp.getTime_stamp() + "  paper_type " + pointDatatmp.getPaper_type() +
                    " page_no " + pointDatatmp.getPage_no() +
                    " X " + pointDatatmp.getX() +
                    " Y " + pointDatatmp.getY() +
                    " press " + pointDatatmp.getPress() +
                    " time_stamp " + pointDatatmp.getTime_stamp() +
                    " Stroke_start " + pointDatatmp.isStroke_start()
            );

        }
        // Nothing but timestamp or package-id records: nothing to write or acknowledge.
        if (pointTmplist.size() <= 0) {
            return;
        }
        // Each record's press holds its function code, which tells a header from a pen point.
        long temp = pointTmplist.get(0).getPress();
        long temp2 = pointTmplist.size() >= 2 ? pointTmplist.get(1).getPress() : -1;
        // A header followed by a high-page record: the second record carries the full 64-bit page
        // number the decoder combined from both.
        if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == temp2) {
            long tmp_page_no = select_page_no;
            long tmp_page_type = select_page_type;
            // A negative page number leaves the previous selection in place.
            if (pointTmplist.get(1).getPage_no() >= 0) {
                select_page_no = pointTmplist.get(1).getPage_no();
                select_page_type = pointTmplist.get(1).getPaper_type();
            }
            // Both header records are dropped so only points and other records stay in the list.
            pointTmplist.remove(0);
            pointTmplist.remove(0);
            // Acknowledges when the page or type changed or more than 500 ms passed; in debug mode
            // sendAckTime is not updated.
            if (select_page_no != tmp_page_no || select_page_type != tmp_page_type
                    || ((System.currentTimeMillis() - sendAckTime) > 500)) {
                // Byte 0 echoes the batch header, byte 1 is 0x0E, and the next 10 bytes are copied
                // from offset 2 of the batch.
                byte[] ACKBAG = new byte[6 + 6];
                ACKBAG[0] = data[0];
                ACKBAG[1] = (byte) 0x0E;
                System.arraycopy(data, 2, ACKBAG, 2, 10);
                if (!Constants.isdebug) {
                    sendAckTime = System.currentTimeMillis();
                    callback.callback(ACKBAG);
                }
            }
        } else if (temp >= Constants.FUNC_PAPER_TYPE_MIN && temp <= Constants.FUNC_PAPER_TYPE_MAX) {
            // A single paper-type header with only a 32-bit page number.
            long tmp_page_no = select_page_no;
            long tmp_page_type = select_page_type;
            if (pointTmplist.get(0).getPage_no() >= 0) {
                select_page_no = pointTmplist.get(0).getPage_no();
                select_page_type = pointTmplist.get(0).getPaper_type();
            }
            pointTmplist.remove(0);

            // Same acknowledgement rule as the two-record case, but with a 7-byte packet.
            if (select_page_no != tmp_page_no || select_page_type != tmp_page_type
                    || ((System.currentTimeMillis() - sendAckTime) > 500)) {
                byte[] ACKBAG = new byte[7];
                ACKBAG[0] = data[0];
                ACKBAG[1] = (byte) 0x0E;
                // Copies the 5 bytes that follow the batch header into the packet.
                System.arraycopy(data, 2, ACKBAG, 2, 5);
                if (!Constants.isdebug) {
                    sendAckTime = System.currentTimeMillis();
                    callback.callback(ACKBAG);
                }
            }
        }
        // A batch holding only a header ends here, after the acknowledgement.
        if (pointTmplist.size() <= 0) {
            return;
        }

        // Each record carries the decoder's page at decode time, so the last record gives the page
        // current at the end of the batch.
        select_page_no = pointTmplist.get(pointTmplist.size() - 1).getPage_no();
        select_page_type = pointTmplist.get(pointTmplist.size() - 1).getPaper_type();

        Log.d("appasyncTaskup", "setCurrent_biji###11  " + "ishaspoint ");
        // Pressure at or above MIN_PRESSURE_VALUE marks a real pen point; other records left in
        // the list do not count.
        boolean ishaspoint = false;
        for (int i = 0; i < pointTmplist.size(); i++) {
            if (pointTmplist.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE) {
                ishaspoint = true;
            }
        }
        boolean isnewpage = false;
        Log.d("appasyncTaskup", "setCurrent_biji###22  " + "ishaspoint ");
        if (ishaspoint) {
            Log.d("appasyncTaskup", "setCurrent_biji###  " + "ishaspoint ");
            // On a page switch, isnewpage makes the next written point a full write.
            if (BijiManager.getCurrent_bijipage() == null || BijiManager.getCurrent_bijipage().getPageno() != select_page_no
                    || BijiManager.getCurrent_bijipage().getPagetype() != select_page_type) {
                BijiManager.getCurrent_bijipage();
                // Restarts the less-status count so the forced full write after 80 points is
                // counted from the new page.
                lessstatus = 0;
                isnewpage = true;
                Log.e("appasyncTaskup", "setCurrent_biji###  " + select_page_no+"  "+select_page_type);
                // Both lookups may return null when the page or note has no row yet; the next
                // block handles that.
                BijiManager.setCurrent_bijipage(BijiPage.selectOneBypageno(select_page_no, select_page_type));
                BijiManager.setCurrent_biji(Biji.selectOnebypage(select_page_no, select_page_type));
                // The path is set only when a note was found; otherwise the next block sets it.
                if (BijiManager.getCurrent_biji() != null) {
                    select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                }
            }
            // Entered when the page row is missing, no note is set, or the page belongs to a
            // different note than the current one.
            if (BijiManager.getCurrent_bijipage() == null || BijiManager.getCurrent_biji() == null
                    || (BijiManager.getCurrent_bijipage() != null && BijiManager.getCurrent_biji() != null && BijiManager.getCurrent_biji().getId() != BijiManager.getCurrent_bijipage().getBiji_id())) {
                // The note is looked up again by page number and type before anything is created.
                Biji tmpnote = Biji.selectOnebypage(select_page_no, select_page_type);
                BijiManager.setCurrent_biji(tmpnote);
                if (BijiManager.getCurrent_bijipage() != null) {
                    // The old page row is marked with status 1 and saved before a new page row
                    // replaces it as current.
                    BijiManager.getCurrent_bijipage().setStatus(1);
                    BijiManager.getCurrent_bijipage().update();
                }
                // No note covers this page: a new one is saved under the list found for the paper
                // type.
                if (BijiManager.getCurrent_biji() == null) {
                    Bijilist bijilist = Bijilist.selectOnebypage(select_page_type);
                    tmpnote = Biji.saveBiji(mcontext, bijilist, select_page_no);
                    BijiManager.setCurrent_biji(tmpnote);
                    select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                }
                long current_time_tmp = new Date().getTime();
                select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                // Type 1 notes add 3 random characters, so page 42 becomes something like "42_"
                // plus three characters; other notes use "42".
                if (BijiManager.getCurrent_biji().getType()==1){
                    filename =  select_page_no + "_"+ Util.getRandomStr(3);

                } else{
                    filename =  select_page_no +"";

                }

                // The page label is the page number minus the note's first page, for example 1003
                // minus 1000 gives "3".
                BijiManager.setCurrent_bijipage(BijiPage.insertdata(select_page_type, BijiManager.getCurrent_biji().getId(),
                        select_datapath + "/img/" + filename + ".png",
                        Util.getStrbyobj(current_time_tmp), Util.getStrbyobj(current_time_tmp), false, "",
                        select_datapath+ "/data/" + filename, select_page_no, "" + ((select_page_no - BijiManager.getCurrent_biji().getPageno())),
                        BijiManager.getCurrent_biji().getPagedanliang(), BijiManager.getCurrent_biji().getWidth(),
                        BijiManager.getCurrent_biji().getHeight()));
                // Recounts the note's pages after the insert and stores the count as a string.
                long bijiusecount = BijiPage.countAllbyBijiid(BijiManager.getCurrent_biji().getId() + "");
                Log.d("pageuse","pageuse "+bijiusecount + "  "+BijiManager.getCurrent_biji().getId());
                BijiManager.getCurrent_biji().setPageuse(bijiusecount + "");
                BijiManager.getCurrent_biji().update();
            } else {
                // the current note does not cover this page: look it up again
                if (BijiManager.getCurrent_biji() == null || BijiManager.getCurrent_biji().getPagetype() != select_page_type
                        || BijiManager.getCurrent_biji().getPageno() >= select_page_no
                        || BijiManager.getCurrent_biji().getPageno() + BijiManager.getCurrent_biji().getPagecount() <= select_page_no) {
                    // For a note starting at page 100 with 50 pages, pages 101 to 149 keep it;
                    // page 100 or 150 leads to this lookup.
                    BijiManager.setCurrent_biji(Biji.selectOnebypage(select_page_no, select_page_type));
                    select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                }
                // Covers the case where rows were already current but no path was set on this
                // instance.
                if (select_datapath == null) {
                    select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                }
            }
        }

        // Pen settings are read from preferences once per batch, so a change takes effect on the
        // next batch.
        int default_color = (int) SharedPreferencesUtils.getParam(mcontext, "default_color", Constants.color_default);
        int default_pen_alpha = (int) SharedPreferencesUtils.getParam(mcontext, "default_alpha", 100);
        // The stored alpha is a percentage; 50 gives 0.5 for the colour conversion.
        float alpha = default_pen_alpha / 100.0f;
        int color = UtilMethod.ColorValueOf(default_color, alpha);
        textfiledecode.textSpeedTime(false, " 666 ");
        int default_pen_style = (int) SharedPreferencesUtils.getParam(mcontext, "default_type", 0);
        int default_pen_width = (int) SharedPreferencesUtils.getParam(mcontext, "default_width", 1);
        // Sequence byte stored with each point; it restarts at 1 in every batch.
        int seq = 1;
        if (pointTmplist.size() <= 0) {
            return;
        }

        // All remaining records, not only pen-down points, are pushed to BledataUtil.
        BledataUtil.pointpushAll(pointTmplist);
        if (Constants.iscansendboath) {
            Log.d(" recies_data ", "recies_data##888finish "+Constants.data_rest_get+"  "+pointTmplist.size()*5);
            // While the received count is below data_rest, each point adds 6 and a progress
            // broadcast is sent; after that, a receive broadcast is sent.
            if (Constants.data_rest_get < Constants.data_rest) {
                Constants.data_rest_get+=(long) (pointTmplist.size()*6);
                Intent  recieve = new Intent("ACTION_REFRESH_LOSSDATAPROCESS");
                mcontext.sendBroadcast(recieve);
            }else{
                Intent  recieve = new Intent("ACTION_RECIEVE_DBUFF");
                // The extra is added only when the batch had no pen point, so receivers get it
                // only in that case.
                if (!ishaspoint){
                    recieve.putExtra("ishaspoint",ishaspoint);
                }
                mcontext.sendBroadcast(recieve);
            }
        }
        // Only pen-down points are written; other records are skipped here.
        for (int i = 0; i < pointTmplist.size(); i++) {
            if (pointTmplist.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE) {
                int x = pointTmplist.get(i).getX();
                int y = pointTmplist.get(i).getY();
                // x and y are split into two bytes each for the 6-byte point record: seq, press,
                // x, y.
                byte[] xx = UtilMethod.toHH2(x);
                byte[] yy = UtilMethod.toHH2(y);
                // seq runs from 2 upward and wraps with % 0xff: 254 is followed by 255 % 255 = 0.
                seq += 1;
                seq %= 0xff;
                lessstatus++;
                // If no page row is current, it is looked up again; when none exists, the previous
                // filename stays in use.
                if (BijiManager.getCurrent_bijipage() == null) {
                    BijiManager.setCurrent_bijipage(BijiPage.selectOneBypageno(select_page_no, select_page_type));
                    if (BijiManager.getCurrent_bijipage() != null) {
                        String fileurl = BijiManager.getCurrent_bijipage().getFileurl();
                        // The file name is the text after the last '/'; with no '/' the whole URL
                        // is used.
                        filename = fileurl.substring(fileurl.lastIndexOf("/") + 1);
                    }
                } else{
                       String fileurl = BijiManager.getCurrent_bijipage().getFileurl();
                       filename = fileurl.substring(fileurl.lastIndexOf("/") + 1);
                }

                // A stroke start, the first point on a new page, or more than 80 points since the
                // last full write needs a full write.
                if (pointTmplist.get(i).isStroke_start() || isnewpage || lessstatus>80) {
                    // write all
                    if (lessstatus>80){
                        // A forced write inside a running stroke also writes the point in the
                        // short form before the full write.
                        if (!pointTmplist.get(i).isStroke_start() && !isnewpage){
                            //write less
                            DataFileUtil.writedatalessstatuspoint(select_page_no, current_time, color, default_pen_style,
                                    default_pen_width, new byte[]{UtilMethod.inttobyte(seq),
                                            UtilMethod.inttobyte(pointTmplist.get(i).getPress()), xx[0], xx[1], yy[0], yy[1]},
                                    select_datapath+ "/data/", filename);
                        }
                    // Full write of the point once lessstatus went past 80.
                    DataFileUtil.writebothdata(select_page_no, current_time, color, default_pen_style,
                                default_pen_width, new byte[]{UtilMethod.inttobyte(seq),
                                        UtilMethod.inttobyte(pointTmplist.get(i).getPress()), xx[0], xx[1], yy[0], yy[1]},
                                select_datapath+ "/data/", filename);
                    }else{
                        // Full write for a stroke start or new page while lessstatus is 80 or
                        // less.
                        DataFileUtil.writebothdata(select_page_no, current_time, color, default_pen_style,
                                default_pen_width, new byte[]{UtilMethod.inttobyte(seq),
                                        UtilMethod.inttobyte(pointTmplist.get(i).getPress()), xx[0], xx[1], yy[0], yy[1]},
                                select_datapath+ "/data/", filename);
                    }
                    // After each full write the counter and the new-page flag reset, so only the
                    // first point of a page is forced.
                    lessstatus=0;
                    isnewpage = false;

                } else {
                    //write less
                    DataFileUtil.writedatalessstatuspoint(select_page_no, current_time, color, default_pen_style,
                            default_pen_width, new byte[]{UtilMethod.inttobyte(seq),
                                    UtilMethod.inttobyte(pointTmplist.get(i).getPress()), xx[0], xx[1], yy[0], yy[1]},
                            select_datapath+ "/data/", filename);

                }
                // Records the id of the last point written so far.
                Constants.lastpoint = pointTmplist.get(i).getId();

            }
        }


    }

    /**
     * Uses 6-byte records; a FileNotFoundException from the writes is only printed, and the rest
     * of that batch is dropped.
     */
    public void Receive(byte[] bytes) {
        try {
            Receive(bytes, 6);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one record at start_index, updates the decoder fields and returns a PointData with
     * the current paper type and page attached.
     */
    public PointData PointDataDecoder(byte[] data, int start_index) {
        PointData tmp = new PointData();
        {
            // Press is 9 bits: bit 0 of byte 5 is bit 8 and byte 0 gives the low 8 bits. For
            // example, byte 0 = 0x2A with that bit set gives 256 + 42 = 298.
            tmp.press = (UtilMethod.toUnsignedInt((byte) (data[start_index + 5] & 0x01)) << 8)
                    | UtilMethod.toUnsignedInt(data[start_index + 0]);
            tmp.setStroke_end(false);
            //int spot data
            if (tmp.press >= Constants.MIN_PRESSURE_VALUE && tmp.press <= Constants.MAN_PRESSURE_VALUE) {
                // x is 17 bits: bits 0 to 2 of byte 3 give the top bits, byte 2 gives the middle 8
                // bits and bits 2 to 7 of byte 1 give the lowest 6 bits.
                tmp.x = (UtilMethod.toUnsignedInt(data[start_index + 3]) & 0x07) << 14
                        | UtilMethod.toUnsignedInt(data[start_index + 2]) << 6
                        | UtilMethod.toUnsignedInt(data[start_index + 1]) >> 2;
                // y is 17 bits: the upper 4 bits of byte 5 give bits 13 to 16, byte 4 gives bits 5
                // to 12 and bits 3 to 7 of byte 3 give bits 0 to 4.
                tmp.y = UtilMethod.toUnsignedInt(data[start_index + 4]) << 5
                        | (UtilMethod.toUnsignedInt(data[start_index + 5]) >> 4) << 13
                        | UtilMethod.toUnsignedInt(data[start_index + 3]) >> 3;
                tmp.press = (UtilMethod.toUnsignedInt((byte) (data[start_index + 5] & 0x01)) << 8)
                        | UtilMethod.toUnsignedInt(data[start_index + 0]);
                // A point starts a stroke when its 2-bit stroke id differs from the previous one
                // or the page just changed.
                tmp.stroke_start = (data[start_index + 1] & 0x03) == __stroke_count && !__page_changed ? false : true;
                __stroke_count = UtilMethod.toUnsignedInt(data[start_index + 1]) & 0x03;
                __page_changed = false;
                // Points get consecutive times 8 ms apart, counted from the last timestamp record.
                tmp.time_stamp = __timestamp;
                __timestamp += 8;
            } else if (tmp.press >= Constants.FUNC_PAPER_TYPE_MIN && tmp.press <= Constants.FUNC_PAPER_TYPE_MAX) {
                // The function code itself is stored as the paper type.
                __paper_type = tmp.press;
                // Bytes 1 to 4 form the low 32 bits with byte 4 highest; bytes 1 = 0x01 and 2 to 4
                // = 0 give page 1.
                long tmp_page_no = (long) (data[start_index + 4] & 0xff) << 24 | (long) (data[start_index + 3] & 0xff) << 16
                        | (long) (data[start_index + 2] & 0xff) << 8 | (long) (data[start_index + 1] & 0xff) << 0;
                // Only the low 32 bits are compared; a new value also clears the high half, which
                // the high-page record then fills.
                if ((__page_no & 0xffffffffL) != tmp_page_no) {
                    __page_no = tmp_page_no;
                    __page_changed = true;
                } else {
                    __page_changed = false;
                }

            } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == tmp.press) {
                // Same byte order as the low part, then shifted into the upper 32 bits.
                long tmp_page_no_high32 = (long) (data[start_index + 4] & 0xff) << 24 | (long) (data[start_index + 3] & 0xff) << 16
                        | (long) (data[start_index + 2] & 0xff) << 8 | (long) (data[start_index + 1] & 0xff) << 0;
                tmp_page_no_high32 <<= 32;
                // After a change in the low part, the high part is applied without comparing.
                if (__page_changed) { // 32bit low page have change , set now page .
                    __page_no = __page_no & 0xffffffffL | tmp_page_no_high32;
                } else { // compare
                    if (tmp_page_no_high32 != (__page_no & 0xffffffff00000000L)) {
                        __page_no = __page_no & 0xffffffffL | tmp_page_no_high32;
                        __page_changed = true;
                    } else {
                        __page_changed = false;
                    }
                }
                // Applies UtilMethod's 64-bit conversion to the combined page number.
                __page_no = UtilMethod.toUnsigned64Long(__page_no);
            } else if (Constants.FUNC_RESERVE_START == tmp.press) {
                // decoderate adds the value from byte 1, divided by 100, to the value from byte 2.
                tmp.decoderate = Util.getFloatByStr((data[start_index + 2]) << 0)
                        + Util.getFloatByStr((data[start_index + 1]) << 0) / 100f;
                // Resetting the stroke id makes the next pen point start a new stroke.
                __stroke_count = -1;
            } else if (Constants.FUNC_TIME_STAMEP == tmp.press) {
                //unix 时间戳
                long time_stamp_s = (UtilMethod.fourByteToInt(data[start_index + 4], data[start_index + 3], data[start_index + 2],
                        data[start_index + 1]) - 28800) * 1000L;
                // Bits 1 to 7 of byte 5 add steps of 10 ms; byte 5 = 100 gives 50 × 10 = 500 ms.
                long l_time = UtilMethod.toUnsignedInt(data[start_index + 5]);
                // Positive when the running time had moved more than the new timestamp; show is
                // set when that gap exceeds 100000 ms.
                long diff_time_ms = __timestamp - ((time_stamp_s) + ((l_time >> 1) * 10));
                boolean show = !(diff_time_ms <= 100000);
                 // The timestamp record resets the running time, so later points count up from it.
                 tmp.time_stamp = __timestamp = (time_stamp_s) + ((l_time >> 1) * 10);
                Date date = new Date(tmp.time_stamp);
                DebugUtil.showInfo("time$$$#### text ", DateUtil.getDateString(date, "yyyy-MM-dd HH:mm:ss")+"  "+tmp.time_stamp+"  "+UtilMethod.printHexString(data, start_index, 5));
                if (show)
                    DebugUtil.sendText(mcontext,"收到时间############：："+DateUtil.getDateString(date, "yyyy-MM-dd HH:mm:ss"));
                else
                    DebugUtil.sendText(mcontext,"收到时间："+DateUtil.getDateString(date, "yyyy-MM-dd HH:mm:ss"));
                // A timestamp does not change the page, so the next point is judged only by its
                // stroke id.
                __page_changed = false;
            } else {
                // Any other function code ends the current stroke.
                __stroke_count = -1;
            }

            // Every record, including headers, gets the current paper type and page, which Receive
            // reads to select the page.
            tmp.paper_type = __paper_type;
            tmp.page_no = __page_no;
            return tmp;
        }

    }

}
