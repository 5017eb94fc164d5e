/*
 * Reassembles pen data packages sent over Bluetooth in frames, turns each complete package into
 * point records and saves them to note pages on disk. Receive puts each frame's payload into a
 * 512-byte buffer at frame_id * 16, tracks the frames received in a 64-bit mask and sends that
 * mask back through the callback. When every frame of a package has arrived, it calls Datasave
 * once for that package id. Datasave reads the package as 6-byte records through PointDataDecoder
 * and hands the points of each page to saveLossStatusData, which finds or creates the note and
 * page and writes one data block per stroke. The paper type, page number, stroke counter and
 * timestamp fields carry decoder state from record to record and from package to package, so
 * packages must be decoded in the order they arrive.
 */
package com.dalrilor.bibinotes.blemanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrilor.bibinotes.BangApplication;
import com.dalrilor.bibinotes.common.BledataUtil;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;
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

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.dalrilor.bibinotes.common.Constants.FUNC_PAGE_NUM_HIGH_32BITS;
import static com.dalrilor.bibinotes.common.UtilMethod.fourByteToInt;
import static com.dalrilor.bibinotes.common.UtilMethod.printHexStringe;
import static com.dalrilor.bibinotes.common.UtilMethod.toUnsignedInt;

//蓝牙数据接收缓存控制
public class BatchManagerv2 {
/**
 * 1，收到数据包保存
 * 2，开始处理
 *
 * 写入文件
 */

    final int BUFFER_LENGTH1 = 512;

    /**
     * Context used for file paths, preferences and broadcasts; the callback gets the 6-byte reply
     * header for frames that need a reply.
     */
    Context mcontext;
    Callback callback;

    //当前收到的帧id
    long recv_frame = 0;
    //当前的包号
    int package_id = 0;
    //进入当前帧前一个帧id
    int lastframe_id = 0;
    //收到多有帧的数据长度
    int packagelength = 0;
    //最后一帧的长度
    int lastpacksize = 0;

    /**
     * Holds one package at a time: frame n fills bytes n * 16 up to n * 16 + 15, so 32 full frames
     * fill the 512 bytes, and Receive drops any frame that would run past the end.
     */
    public byte[] mLReceiveBuffer;

    //防止重复发送数据
    int sendpackage_id = -1;


    /**
     * Decoder state kept across calls: paper type and 64-bit page number from the latest function
     * records, the 2-bit stroke counter of the last pen-down point (-1 after a page record, so the
     * next point starts a stroke), and whether the page just changed.
     */
    int __paper_type = 0;
    long __page_no = 0;
    int __stroke_count = -1;
    boolean __page_changed = false;
    /**
     * Time in milliseconds given to the next pen-down point; it is seeded from the wall clock
     * while still -1 and overwritten by each timestamp record.
     */
    long __timestamp = -1;
    /**
     * Running sum of collected records minus two per saved package; for example, a package giving
     * 7 records adds 5.
     */
    long data_recies_length = 0;//页数据总长度    判断丢包

    /**
     * The receive buffer is made once here and reused for every package.
     */
    public BatchManagerv2(Context mcontext, Callback callback) {
        this.mcontext = mcontext;
        mLReceiveBuffer = new byte[BUFFER_LENGTH1];
        this.callback = callback;
    }
        /**
         * Resets the page, paper and stroke state so the next page record counts as a change;
         * __timestamp is kept.
         */
        public void initstroke(){
            __paper_type = 0;
            __page_no = 0;
            __stroke_count = -1;
            __page_changed = false;
        }

        //收蓝牙数据
        public void Receive(byte[] recbyte) {
            //发送缓存片段收到标识
            if (recbyte == null || recbyte.length < 4) {
                // Frames shorter than the 4-byte header (bytes 0 and 1, package id in byte 1,
                // frame id in byte 2, frame count in byte 3) are ignored.
                return;
            }

            // The reply keeps bytes 0 and 1 of the frame, and from index 2 it holds the
            // received-frame mask as encoded by UtilMethod.toHHdi.
            byte[] header = new byte[4 + 2];
            header[0] = recbyte[0];
            header[1] = recbyte[1];

            // Each frame's payload starts at byte 4; bytes 1 to 3 are read as ints through
            // UtilMethod.bytetoInt.
            int newpacke_id = UtilMethod.bytetoInt(recbyte[1]);
            int frame_id = UtilMethod.bytetoInt(recbyte[2]);
            int total_frame = UtilMethod.bytetoInt(recbyte[3]);

            // Frame ids are capped at 63 because each id is one bit of the long mask recv_frame.
            if (frame_id < 0 || frame_id >= 64 || frame_id * 16 + (recbyte.length - 4) > mLReceiveBuffer.length) {
                return;
            }

            // A new package id clears the mask and the order tracking, so frames left over from an
            // unfinished package can't complete the new one.
            if (newpacke_id != package_id) {
                recv_frame = 0;
                package_id = newpacke_id;
                lastframe_id = 0;
                packagelength = 0;
            }
            //设置位 标识当前帧号接收
            long val = 1L << frame_id;
            // For example, after frames 0 and 2 arrive the mask is 0b101 = 5.
            recv_frame |= val;
            //发送当前缓存收到标识
            UtilMethod.byteadd(header, UtilMethod.toHHdi(recv_frame), 2);
            // The payload is copied to a temporary array first and then to offset frame_id * 16 in
            // the receive buffer, so frames may arrive in any order.
            byte[] buf1 = new byte[recbyte.length - 4];
            //取帧数据 放入接收缓存
            System.arraycopy(recbyte, 4, buf1, 0x00, recbyte.length - 4);
            System.arraycopy(buf1, 0x00, mLReceiveBuffer, frame_id * 16, recbyte.length - 4);
            // Reply on the last frame (frame_id >= total_frame - 1) or when frames are not
            // consecutive. Frame 0 always replies, because lastframe_id + 1 is never 0.
            // lastpacksize is taken from the last frame. Debug mode sends no reply.
            if (frame_id > total_frame - 2 || lastframe_id + 1 != frame_id) {//最后一包
                if (frame_id > total_frame - 2) {
                    lastpacksize = recbyte.length - 4;
                }
                if(!Constants.isdebug) {
                    callback.callback(header);
                }
            }else{
                if(total_frame == 1 && !Constants.isdebug){
                    callback.callback(header);
                }
            }


            // The package is complete when bits 0 to total_frame - 1 are all set; for example,
            // with 3 frames the mask must be (1 << 3) - 1 = 7.
            if (recv_frame == (1L << total_frame) - 1 && total_frame >= 1) {//收完包
                // Every frame but the last is taken as 16 bytes; for example, 3 frames with a
                // 10-byte last frame give 10 + 2 * 16 = 42 bytes.
                packagelength = lastpacksize + (total_frame - 1) * 16;

                // sendpackage_id keeps a package from being decoded twice when its frames are sent
                // again after it is complete.
                if (sendpackage_id != package_id && packagelength <= mLReceiveBuffer.length) {
                    sendpackage_id = package_id;
                    //笔数据转换
                    Datasave(mcontext, mLReceiveBuffer, packagelength);

                }
            }
            // Saved so the next frame can check that it follows this one.
            lastframe_id = frame_id;
        }

        //收到包保存
        public void Datasave(Context mcontext, byte[] bytes, int datalen) {
            // datalen is the package length in bytes. Points are decoded in 6-byte records,
            // and trailing bytes short of a record are ignored; for example, 42 bytes give 7
            // points.
            List<PointData> pointDatas = new ArrayList<>();
            // When no timestamp record has been seen yet, point times count on from the current
            // wall-clock time.
            if (__timestamp <= 0) {
                __timestamp = System.currentTimeMillis();
            }
            String printHexString = "";
            Biji biji = null;
            int i = 0;
            int paper_type = -1;
            long page_no = -1;
            boolean isstroke_start = false;
            // Each decode can change the shared page and paper state, and the checks below read
            // that state after every record.
            for (i = 0; i <= (datalen - 6); i += 6) {
                PointData pointdata = PointDataDecoder(bytes, i);
                byte[] databyte = new byte[6];
                System.arraycopy(bytes, i, databyte, 0, 6);
                int[] newpointbyp = new int[6];

                for (int k = 0; k < newpointbyp.length; k++) {
                    newpointbyp[k] = UtilMethod.bytetoInt(databyte[k]);
                }

                // The labels only build the hex dump logged after the loop; they have no effect on
                // what is saved.
                if (pointdata.isStroke_start()) {
                    printHexString += ("旧落笔:" + UtilMethod.printHexString(databyte) + "  ");
                } else if (pointdata.getPress() == Constants.FUNC_PEN_UP) {
                    printHexString += ("新落笔:" + UtilMethod.printHexString(databyte) + "  ");
                } else if (pointdata.getPress() == Constants.FUNC_RESERVE_START) {
                    printHexString += ("抬笔:" + UtilMethod.printHexString(databyte) + "  ");
                } else if (pointdata.getPress() == Constants.FUNC_TIME_STAMEP) {
                    printHexString += ("时间戳:" + UtilMethod.printHexString(databyte) + "  ");
                } else {
                    printHexString += (UtilMethod.printHexString(databyte) + "  ");
                }

                DebugUtil.showInfo(" readdata ##%%%%% ",
                        (i / 6 + 1) + "  time " + pointdata.getTime_stamp() + "  paper_type " + pointdata.getPaper_type() + " page_no " + pointdata.getPage_no() + " X " + pointdata.getX() + " Y " + pointdata.getY() + " press " + pointdata.getPress() + " time_stamp " + pointdata.getTime_stamp() + " Stroke_start " + pointdata.isStroke_start()
                                + " isIsvirtual " + pointdata.isIsvirtual());

                // On the first record the local page and paper are taken from the state as it
                // stands after that record has been decoded.
                if (page_no == -1) {
                    page_no = __page_no;
                }
                if (paper_type == -1) {
                    paper_type = __paper_type;
                }
                // When a record moves the decoder to another page or paper type, the points
                // gathered so far are saved under the old page and the page is flagged as updated.
                // With fewer than two points nothing is saved, and those points stay in the list
                // for the new page.
                if ((page_no != __page_no || paper_type != __paper_type) && pointDatas.size() > 0) {
                    //遇到切换page或者切换点类型
                    //读数据完成，保存
                    if (pointDatas.size() >= 2) {
                        biji = saveLossStatusData(mcontext, pointDatas, page_no, paper_type, __timestamp);
                        BijiPage oldpage = BijiPage.selectOneBypageno(page_no, paper_type);
                        if (oldpage != null) {
                            oldpage.setIsupdate(1);
                            oldpage.update();
                        }
                        pointDatas.clear();
                    }
                    page_no = __page_no;
                    paper_type = __paper_type;
                }
                // Only the first pen-down record of each package is forced to start a stroke, so a
                // stroke split over two packages is saved as two strokes.
                if (pointdata.getPress() >= Constants.MIN_PRESSURE_VALUE && isstroke_start == false) {
                    isstroke_start = true;
                    pointdata.setStroke_start(true);
                }
                pointDatas.add(pointdata);
            }

            DebugUtil.showError("printHexString ", "printHexString aabbccddbbbprint  " + printHexString);

            // The points left at the end belong to the page in force after the last page change,
            // and they are saved here.
            if (pointDatas.size() > 0) {
                data_recies_length += pointDatas.size() - 2;
                DebugUtil.showError("data_recies_length", "printHexString 0 data_recies_length " + data_recies_length);
                //所有笔数据读取完成，直接保存
                 biji = saveLossStatusData(mcontext, pointDatas, page_no, paper_type, __timestamp);

                BijiPage bijipage = BijiPage.selectOneBypageno(page_no, paper_type);

                if(bijipage != null){
                    bijipage.setIsupdate(1);
                    bijipage.update();
                }


               }
               // Constants.data_rest_get counts 512 bytes per package toward Constants.data_rest.
               // Until it reaches that total, only a progress broadcast goes out. After that, the
               // last saved note becomes current, the remaining points are pushed to BledataUtil
               // and ACTION_RECIEVE_DBUFF is broadcast.
               if(Constants.data_rest_get < Constants.data_rest){
                   Constants.data_rest_get += BUFFER_LENGTH1;
                   mcontext.sendBroadcast(new Intent("ACTION_REFRESH_LOSSDATAPROCESS"));
                } else{//数据同步完毕

                    Log.d(" recies_data ", "recies_data## " + biji + " " + page_no + " " + paper_type);
                    BijiManager.setCurrent_biji(biji);
                    BledataUtil.pointpushAll(pointDatas);
                    mcontext.sendBroadcast(new Intent("ACTION_RECIEVE_DBUFF"));
                }

            DebugUtil.showError("printHexString 0", "printHexString 0" + " total_frame " + datalen);
        }

        /**
         * Finds or creates the note and page for page_no and paper_type, then writes the pen-down
         * points to the page's data file as one block per stroke, and returns the note. It returns
         * null on an empty list.
         */
        public static Biji saveLossStatusData(Context mcontext, List<PointData> pointDatas, long page_no, int paper_type, long _timestamp) {
            if (pointDatas == null || pointDatas.size() <= 0) {
                return null;
            }
            Biji biji = null;

            String dirname = "";
            String paper_name = "";


            BijiPage bijipage = BijiPage.selectOneBypageno(page_no, paper_type);
            biji = Biji.selectOnebypage(page_no, paper_type);

            // The existing page's file name is reused only if both the page and the note exist and
            // the page belongs to that note. The name is the part of the file URL after the last
            // '/'.
            if (bijipage != null && biji != null && (bijipage == null || biji == null || biji.getId() == bijipage.getBiji_id())) {
                biji = Biji.selectOnebypage(page_no, paper_type);
                dirname = FileUtil.getpagepath(BangApplication.getInstance(), biji.getDirname());
                String ur = bijipage.getFileurl();
                int index = ur.lastIndexOf("/");
                paper_name = ur.substring(index + 1);
            } else {

                biji = Biji.selectOnebypage(page_no, paper_type);
                // Otherwise any old page record for this number gets status 1, a note is created
                // from the notebook list for the paper type if none exists, and a new page record
                // is inserted.
                if (bijipage != null) {
                    bijipage.setStatus(1);
                    bijipage.update();
                }
                if (biji == null) {//如果没有对应笔记，创建一个
                    Bijilist bijilist = Bijilist.selectOnebypage(paper_type);
                    biji = Biji.saveBiji(mcontext, bijilist, page_no);
                }
                long creattime = new Date().getTime();
                // For example, page 12 is named "12" plus an underscore and Util.getRandomStr(3)
                // when the note type is 1, and just "12" otherwise.
                paper_name = "_" + Util.getRandomStr(3);
                if (biji.getType() == 1) {
                    paper_name = page_no + paper_name;
                } else {
                    paper_name = "" + page_no;
                }
                dirname = FileUtil.getpagepath(BangApplication.getInstance(), biji.getDirname());
                // The image goes to dirname/img/<name>.png and the stroke data to
                // dirname/data/<name>. The page index stored is page_no minus the note's own page
                // number.
                BijiPage.insertdata(biji.getPagetype(), biji.getId(), dirname + "/img/" + paper_name + ".png", Util.getStrbyobj(creattime), Util.getStrbyobj(creattime), false,
                        "", dirname + "/data/" + paper_name, page_no, "" + (page_no - biji.getPageno()), biji.getPagedanliang(), biji.getWidth(), biji.getHeight());
                // The note's page-use count is refreshed from the database after the insert.
                long pageusecount = BijiPage.countAllbyBijiid("" + biji.getId());
                biji.setPageuse("" + pageusecount);
                biji.update();
            }
            Constants.data_rest_biji = biji.getId();
            // The alpha preference is a percentage, so the default of 100 keeps the color fully
            // opaque (factor 1.0).
            int minalpha = (int) SharedPreferencesUtils.getParam(mcontext, "default_alpha", 100);

            int defoultcolor = (int) SharedPreferencesUtils.getParam(mcontext, "default_color", Constants.color_default);
            defoultcolor = UtilMethod.ColorValueOf(defoultcolor, minalpha / 100f);

            List<byte[]> pageinfo = new ArrayList<>();

            int newttype = (int) SharedPreferencesUtils.getParam(mcontext, "default_type", 0);
            int nowidth = (int) SharedPreferencesUtils.getParam(mcontext, "default_width", 1);


            int a = 1;
            // Function records (pressure below MIN_PRESSURE_VALUE) are skipped. Each stroke start
            // flushes the stroke gathered so far, so each writedata call holds one stroke.
            for (int i = 0; i < pointDatas.size(); i++) {
                if(pointDatas.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE) {
                    if (pointDatas.get(i).isStroke_start() && pageinfo.size() > 0) {
                        try {
                            DebugUtil.showInfo("writedata ", "writedata!!!!!!!!!!!! " + paper_name);
                            DataFileUtil.writedata(page_no, _timestamp, defoultcolor, newttype, nowidth, pageinfo, dirname + "/data/", paper_name);
                            pageinfo.clear();
                            Constants.lastpoint = pointDatas.get(i).getId();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    int x = pointDatas.get(i).getX();
                    int y = pointDatas.get(i).getY();
                    byte[] x2 = UtilMethod.toHH2(x);
                    byte[] y2 = UtilMethod.toHH2(y);

                    // The counter starts at 1 and is incremented before use, so points are
                    // numbered 2, 3 … 254, 0, 1, 2 …
                    a++;
                    a = a % 255;
                    // Each stored point is 6 bytes: counter, pressure, then x and y as two bytes
                    // each from UtilMethod.toHH2.
                    byte[] val = new byte[]{UtilMethod.inttobyte(a), UtilMethod.inttobyte(pointDatas.get(i).getPress()), x2[0], x2[1], y2[0], y2[1]};
                    pageinfo.add(val);
                }
            }
            // Writes the last stroke, which no later stroke start flushed.
            if (pageinfo.size() > 0) {
                try {
                    DataFileUtil.writedata(page_no, _timestamp, defoultcolor, newttype, nowidth, pageinfo, dirname + "/data/", paper_name);
                    pageinfo.clear();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Constants.lastpoint ends up holding the id of the last record in the list, including
            // when that record is a function record.
            Constants.lastpoint = pointDatas.get(pointDatas.size() - 1).getId();

            return biji;
        }
    /**
     * 数据包，每次解码一笔数据,并且产生一个点数据
     *
     * @param picdata 数据缓存
     * @param offset  点数据在缓存中的偏移
     * @return 解码后的点数据
     */
    //点数据解码
    public PointData PointDataDecoder(byte[] picdata, int offset) {
        // Every record fills pressure, paper type and page number. Only pen-down records get
        // coordinates, and function records update the shared decoder state instead.
        PointData pointData = new PointData();
        // Pressure is 9 bits: bit 0 of byte 5 becomes bit 8 and byte 0 gives the low 8 bits. For
        // example, byte 5 = 0x01 and byte 0 = 0x20 give 0x120 = 288.
        int press = toUnsignedInt((byte) (picdata[offset + 5] & 0x01)) << 8 | toUnsignedInt(picdata[offset]);
        pointData.press = press;
        if (press >= Constants.MIN_PRESSURE_VALUE) {//落笔时间
            // This only logs the buffer when the offset passes the receive buffer size; decoding
            // goes on either way.
            if (offset + 3 > BUFFER_LENGTH1) {
                printHexStringe(picdata, " errordata ");
            }
            // x is 17 bits: bits 0 to 2 of byte 3 become bits 14 to 16, byte 2 becomes bits 6 to
            // 13, and the top six bits of byte 1 become bits 0 to 5.
            int x = (toUnsignedInt(picdata[offset + 3]) & 0x07) << 14 | (toUnsignedInt(picdata[offset + 2])) << 6 | (toUnsignedInt(picdata[offset + 1]) >> 2);
            // y is 17 bits: the top five bits of byte 3 become bits 0 to 4, byte 4 becomes bits 5
            // to 12, and the high nibble of byte 5 becomes bits 13 to 16.
            int y = (toUnsignedInt(picdata[offset + 3]) >> 3) | (toUnsignedInt(picdata[offset + 4]) << 5) | ((toUnsignedInt(picdata[offset + 5]) >> 4) << 13);

            pointData.press = press;
            pointData.x = x;
            pointData.y = y;
            // The low two bits of byte 1 are a stroke counter. A point starts a stroke when the
            // counter differs from the last point's or the page has just changed, and after a page
            // record the stored -1 matches no counter.
            pointData.stroke_start = (picdata[offset + 1] & 0x3) != __stroke_count || __page_changed;
            DebugUtil.showError("##%%%%%", "##%%%%% " + (picdata[offset + 1] & 0x3));
            __stroke_count = (toUnsignedInt(picdata[offset + 1]) & 0x3);
            __page_changed = false;
            pointData.setTime_stamp(__timestamp);
            // Points with no timestamp record between them are placed 8 ms apart.
            __timestamp += 8;
        } else if (press >= Constants.FUNC_PAPER_TYPE_MIN && press <= Constants.FUNC_PAPER_TYPE_MAX) {
            //paper change
            __paper_type = press;

            long val3 = toUnsignedInt(picdata[offset + 4]) & 0xff;
            long val2 = toUnsignedInt(picdata[offset + 3]) & 0xff;
            long val1 = toUnsignedInt(picdata[offset + 2]) & 0xff;
            long val0 = toUnsignedInt(picdata[offset + 1]) & 0xff;
            long curpageno = val3 << 24 | val2 << 16 | val1 << 8 | val0 << 0;

            __page_changed = true;
            // The page counts as changed only when the low word differs. On a change the whole
            // page number is replaced, which clears the high 32 bits until a high-word record
            // follows.
            if ((0x00000000ffffffffL & __page_no) != curpageno) {
                __page_no = curpageno;
                __page_changed = true;
            } else {
                __page_changed = false;
            }
            __stroke_count = -1;
        } else if (FUNC_PAGE_NUM_HIGH_32BITS == press) {
            long val3 = toUnsignedInt(picdata[offset + 4]) & 0xff;
            long val2 = toUnsignedInt(picdata[offset + 3]) & 0xff;
            long val1 = toUnsignedInt(picdata[offset + 2]) & 0xff;
            long val0 = toUnsignedInt(picdata[offset + 1]) & 0xff;
            long curpageno = val3 << 24 | val2 << 16 | val1 << 8 | val0 << 0;
            curpageno = curpageno << 32;
            // Right after a low-word change the high word is always applied. Otherwise it counts
            // as a page change only when it differs from the stored high word.
            if (__page_changed) {
                __page_no &= 0x00000000ffffffffL;
                __page_no |= curpageno;
            } else {
                if ((0xffffffff00000000L & __page_no) != curpageno) {
                    __page_no &= 0x00000000ffffffffL;
                    __page_no |= curpageno;
                    __page_changed = true;
                } else {
                    __page_changed = false;
                }
            }
            __stroke_count = -1;
        } else if (Constants.FUNC_TIME_STAMEP == press) {
            // The 4-byte value from bytes 1 to 4 has 28800 subtracted and is scaled to
            // milliseconds. Byte 5 shifted right by one adds tens of milliseconds; for example,
            // byte 5 = 0x0A adds 50 ms.
            __timestamp = (fourByteToInt(picdata[offset + 4], picdata[offset + 3], picdata[offset + 2], picdata[offset + 1]) - 28800) * 1000L + (toUnsignedInt(picdata[offset + 5]) >> 1) * 10;
            DebugUtil.showInfo("FUNC_TIME_STAMEP ", "FUNC_TIME_STAMEP##  " + (fourByteToInt(picdata[offset + 4], picdata[offset + 3], picdata[offset + 2], picdata[offset + 1]) - 28800) * 1000L + "   " + ((toUnsignedInt(picdata[offset + 5])) >> 1) * 10 + "  " + __timestamp);
            pointData.setTime_stamp(__timestamp);
            __page_changed = false;
        }
        pointData.paper_type = __paper_type;
        pointData.page_no = __page_no;
        return pointData;

    }
}
