/*
 * Decodes batches of pen records received over BLE into points, keeps the paper type, page number
 * and stroke boundaries across calls, acknowledges page records back through the Callback, and
 * stores points with enough pressure into notebook page files. Receive splits the buffer after a
 * 2-byte header and runs each record through PointDataDecoder. The decoder's fields carry state
 * from one record and call to the next, so records must be decoded in arrival order. Page records
 * are stripped off and acknowledged. Whatever remains goes to DanheiDecodeManager.Decode, whose
 * callback picks or creates the current notebook and page through BijiManager and writes each
 * point with DataFileUtil.
 */
package com.dalrilor.bibinotes.blemanager;

import android.content.Context;
import android.content.Intent;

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
import com.dalrilor.bibinotes.iface.PointCallback;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.DanheiPointData;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.text.textfiledecode;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds decoder state and the selected page between calls, so one instance must see a device's
 * records in sequence; initstroke resets only the decoder fields.
 */
public class RealtimeManagerv2 {

    /**
     * Paper type from the latest paper-type record; it is copied into every decoded record, points
     * included.
     */
    int __paper_type = 0;
    /**
     * Full page number built from a low-32-bit record and an optional high-32-bit record; it is
     * copied into every decoded record.
     */
    long __page_no = 0;
    /**
     * Low two bits of byte 1 of the last point; -1 means no stroke is open, so the next point is
     * flagged as a stroke start.
     */
    int __stroke_count = -1;
    /**
     * Set when a page record changes the page number, and cleared by the next point, which is then
     * flagged as a stroke start, or by a timestamp record.
     */
    boolean __page_changed = false;
    long __timestamp = -1;
    Context mcontext;
    /**
     * Page number and type that the receiver has selected; they survive between calls and drive
     * the notebook and page lookups in the decode callback.
     */
    long select_page_no;
    int select_page_type;
    String select_datapath;
    Callback callback;
    DanheiDecodeManager danheiDecodeManager;
    /**
     * Count of pressured points written since the last write through writebothdata; once it passes
     * 80, the next point also goes through writebothdata and the count restarts.
     */
    int lessstatus = 0;
    /**
     * Time of the last acknowledgement; -1 makes the first page record always acknowledged,
     * because the elapsed time then exceeds 500 ms.
     */
    long sendAckTime = -1;
    /**
     * Name of the current page's data file, taken from the page's file URL or generated when a
     * page is inserted.
     */
    String filename = "";

    public RealtimeManagerv2(Context context, Callback callback) {
        this.mcontext = context;
        this.callback = callback;
        danheiDecodeManager = new DanheiDecodeManager();

    }

    /**
     * Resets only the stroke and page decoding state, so the next point decoded opens a new
     * stroke; the selected page, lessstatus and sendAckTime are kept.
     */
    public void initstroke() {
        __paper_type = 0;
        __page_no = 0;
        __stroke_count = -1;
        __page_changed = false;
    }

    //-------入口 若实时接收数据，则开始解析--------

    public void Receive(byte[] bytes, int datalen) throws FileNotFoundException {
        // Records start after the 2-byte header and are datalen bytes apart, while
        // PointDataDecoder reads 6 bytes from each start. For a 20-byte buffer with datalen 6, s
        // takes 2, 8 and 14, which gives three records. The bytes are needed for at least one
        // record, otherwise get(0) below throws IndexOutOfBoundsException.
        ArrayList<PointData> dataReceiveTmp = new ArrayList<>();
        //----取出所有的点
        for (int s = 2; s <= bytes.length - datalen; s += datalen) {
            PointData dataTmp = PointDataDecoder(bytes, s);
            dataReceiveTmp.add(dataTmp);
            DebugUtil.showInfo(" readdata ##%%%%% ",
                    "  time " + dataTmp.getTime_stamp() + "  paper_type " + dataTmp.getPaper_type()
                            + " page_no " + dataTmp.getPage_no() + " X " + dataTmp.getX() + " Y " + dataTmp.getY()
                            + " press " + dataTmp.getPress() + " time_stamp " + dataTmp.getTime_stamp()
                            + " Stroke_start " + dataTmp.isStroke_start() + " Stroke_end " + dataTmp.isStroke_end()
                            + " Isvirtual " + dataTmp.isIsvirtual());
        }
        //------得到第一个点的压力
        long unsize0 = dataReceiveTmp.get(0).getPress();
        // -1 stands for the second pressure when the batch holds one record, so it is only
        // compared against the constant.
        long unsize01 = -1;
        if (dataReceiveTmp.size() >= 2) {
            unsize01 = dataReceiveTmp.get(1).getPress();
        }
        DebugUtil.showInfo(" pageack##%%%%% ", "unsize01122  " + unsize0);
        // A page record pair: a paper-type/low-page record followed by a high-32-bit page record.
        // The decoder has already merged both into the page number of the second record.
        if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == unsize01) {
            long lastPage = select_page_no;
            long lastType = select_page_type;

            // Only a non-negative decoded page number replaces the selection; the previous values
            // are kept for the change check below.
            if (dataReceiveTmp.get(1).getPage_no() >= 0) {

                select_page_no = dataReceiveTmp.get(1).getPage_no();
                select_page_type = dataReceiveTmp.get(1).getPaper_type();
            }

            //------去掉上面两个值
            dataReceiveTmp.remove(0);
            dataReceiveTmp.remove(0);
            // Acknowledges when the page or type changed or more than 500 ms passed since the last
            // acknowledgement, so a repeated page record is echoed at most about twice a second.
            if (select_page_no != lastPage || select_page_type != lastType || System.currentTimeMillis() - sendAckTime > 500) {
                // The acknowledgement repeats header byte 0, puts 14 in byte 1 and copies both
                // 6-byte page records, bytes 2 to 13, from the input.
                byte[] data1 = new byte[14];
                data1[0] = bytes[0];
                data1[1] = 14;
                System.arraycopy(bytes, 2, data1, 2, 12);
                // In debug mode nothing is sent and sendAckTime stays unchanged.
                if (!Constants.isdebug) {
                    sendAckTime = System.currentTimeMillis();
                    callback.callback(data1);
                }
            }

        } else if ((unsize0 >= Constants.FUNC_PAPER_TYPE_MIN && unsize0 <= Constants.FUNC_PAPER_TYPE_MAX)) {
            long lastPage = select_page_no;
            long lastType = select_page_type;

            if (dataReceiveTmp.get(0).getPage_no() >= 0) {

                select_page_no = dataReceiveTmp.get(0).getPage_no();
                select_page_type = dataReceiveTmp.get(0).getPaper_type();
            }
            dataReceiveTmp.remove(0);
            DebugUtil.showInfo(" pageack##%%%%% ", "unsize0  " + unsize0 + "   " + select_page_no + "   " + lastPage + "   " + select_page_type + "   " + lastType);
            if (select_page_no != lastPage || select_page_type != lastType || System.currentTimeMillis() - sendAckTime > 500) {
                // The acknowledgement for a single page record repeats header byte 0 and copies
                // that one 6-byte record into bytes 2 to 7.
                byte[] data1 = new byte[8];
                data1[0] = bytes[0];
                data1[1] = 14;
                DebugUtil.showError(" pageack##%%%%% ","unsize33 "+ unsize0);
                System.arraycopy(bytes, 2, data1, 2, 6);
                if (!Constants.isdebug) {
                    sendAckTime = System.currentTimeMillis();
                    UtilMethod.printHexString(data1);
                    callback.callback(data1);
                }

            }
        }

        //-----如果得到点就是空的，就退出
        if (dataReceiveTmp.size() <= 0) {
            return;
        }
        boolean checkhaspoint = false;
        // Every record carries the current __paper_type, so once a record with pressure 256 sets
        // it, whole batches are dropped here until another paper-type record replaces it.
        for (int s1 = 0; s1 < dataReceiveTmp.size(); s1++) {
            if (dataReceiveTmp.get(s1).getPress() >= Constants.MIN_PRESSURE_VALUE) {
                checkhaspoint = true;
            }
            if (dataReceiveTmp.get(s1).getPaper_type() == 256) {
                return;
            }
        }
        //----至少有一个点的压力达到最小压力值
        if (checkhaspoint) {
            // The rest of the work runs in the Decode callback, which receives the converted
            // points and turns them back into PointData.
            danheiDecodeManager.Decode(dataReceiveTmp, new PointCallback() {

                @Override
                public void callback(List<DanheiPointData> list) {
                    List<PointData> dataReceive = new ArrayList<>();

                    for (int l = 0; l < list.size(); l++) {
                        dataReceive.add(new PointData(list.get(l)));
                        // The selection follows the points, and the last point in the list wins.
                        select_page_type = (dataReceive.get(l).getPaper_type());
                        select_page_no = (dataReceive.get(l).getPage_no());
                    }

                    // Time in seconds, shared by every point written from this batch.
                    long jishistamp = System.currentTimeMillis() / 1000;
                    DebugUtil.showInfo("RealtimeManagerv2## ", "getCurrent_bijipage " + BijiManager.getCurrent_bijipage() + "  " + select_page_no + "  " + select_page_type);
                    boolean ischangebiji = false;
                    // This is a page switch: no current page, or a different number or type.
                    // lessstatus restarts, and ischangebiji sends the next point down the
                    // both-files path.
                    if ((BijiManager.getCurrent_bijipage() == null) || BijiManager.getCurrent_bijipage() != null && (BijiManager.getCurrent_bijipage().getPageno() != select_page_no || BijiManager.getCurrent_bijipage().getPagetype() != select_page_type)) {
                        BijiManager.getCurrent_bijipage();
                        lessstatus = 0;
                        // The page lookup can return null; the check below then fails and the else
                        // branch inserts a new page.
                        BijiManager.setCurrent_bijipage(BijiPage.selectOneBypageno( select_page_no, select_page_type));
                        ischangebiji = true;
                        // The notebook is looked up by page number and type, independently of the
                        // page record just found.
                        Biji o1 = Biji.selectOnebypage(select_page_no, select_page_type);
                        if (o1 != null) {
                            DebugUtil.showError("RealtimeManagerv2## ", "ChangeBiji bbb " + o1.getPagetype() + "  " + o1.getPageno() + "  " + select_page_no + "  " + select_page_type);
                        } else {
                            DebugUtil.showError("RealtimeManagerv2##@@ ", "changebiji4 "  + select_page_no + "  " + select_page_type);
                        }
                        BijiManager.setCurrent_biji(o1);
                        if (BijiManager.getCurrent_biji() != null) {

                            select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());

                        }
                    }

                    // The page and the notebook agree when the page's biji_id matches the
                    // notebook's id.
                    if (BijiManager.getCurrent_bijipage() != null && BijiManager.getCurrent_biji() != null && BijiManager.getCurrent_biji().getId() == BijiManager.getCurrent_bijipage().getBiji_id()) {

                        // Keeps the notebook only when the type matches and pageno <
                        // select_page_no < pageno + pagecount. With pageno 100 and pagecount 50,
                        // pages 101 to 149 keep it, while 100 or 150 trigger a new lookup.
                        if (BijiManager.getCurrent_biji() == null || (BijiManager.getCurrent_biji().getPagetype() != select_page_type || BijiManager.getCurrent_biji().getPageno() >= select_page_no || BijiManager.getCurrent_biji().getPageno() + BijiManager.getCurrent_biji().getPagecount() <= select_page_no)) {
                            //--改变当前的笔记本
                            Biji o1 = Biji.selectOnebypage(select_page_no, select_page_type);
                            if (o1 != null) {
                                DebugUtil.showError("RealtimeManagerv2##@@ ", "changebiji3 biji1 " + o1.getPageno() + "  " + o1.getPagetype() + "  " + select_page_no + "  " + select_page_type);
                            } else {
                                DebugUtil.showError("RealtimeManagerv2##@@ ", "changebiji3 " + select_page_no + "  " + select_page_type);
                            }
                            BijiManager.setCurrent_biji(o1);

                            select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                        }
                        // Falls back to the current notebook's directory when no data path has
                        // been set yet in this instance.
                        if (select_datapath == null) {
                            select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());

                        }

                    } else {
                        // No page exists for this number and type, or it belongs to another
                        // notebook, so a page is inserted under the notebook that covers the
                        // number.
                        DebugUtil.showError("RealtimeManagerv2##@@ ", "changebiji1 " + select_page_no + "  " + select_page_type);
                        Biji o1 = Biji.selectOnebypage(select_page_no, select_page_type);
                        BijiManager.setCurrent_biji(o1);
                        if (BijiManager.getCurrent_bijipage() != null) {

                            // The page that was current before is given status 1 and saved before
                            // it is replaced.
                            BijiManager.getCurrent_bijipage().setStatus(1);
                            BijiManager.getCurrent_bijipage().update();
                        }
                        if (BijiManager.getCurrent_biji() == null) {
                            // With no notebook covering the page, one is created from the notebook
                            // list entry matched by paper type and started at select_page_no.
                            Bijilist oldarticle = Bijilist.selectOnebypage(select_page_type);
                            DebugUtil.showError("RealtimeManagerv2##@@ ", "changebiji2 " + select_page_no + "  " + select_page_type);
                            BijiManager.setCurrent_biji(Biji.saveBiji(mcontext, oldarticle, select_page_no));

                            select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                        }

                        long newtimaestamp = new Date().getTime();

                        //---------生成新的页面
                        select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                        // Notebooks of type 1 get a "_" plus 3-character random suffix on the file
                        // name, so pages with the same number get separate files; other notebooks
                        // use the bare page number.
                        String randomendstr = "_" + Util.getRandomStr(3);
                        if (BijiManager.getCurrent_biji().getType() == 1) {
                            filename = select_page_no + randomendstr;
                        } else {
                            filename = select_page_no + "";
                        }
                        // The page gets "<datapath>/img/<filename>.png" as its image and
                        // "<datapath>/data/<filename>" as its data file. Its index inside the
                        // notebook is the page number minus the notebook's first page, for example
                        // 105 - 100 = "5".
                        BijiManager.setCurrent_bijipage(BijiPage.insertdata(select_page_type, BijiManager.getCurrent_biji().getId(), select_datapath + "/img/" + filename + ".png",
                                Util.getStrbyobj(newtimaestamp), Util.getStrbyobj(newtimaestamp), false, "", select_datapath + "/data/" + filename,
                                select_page_no, "" + (select_page_no - BijiManager.getCurrent_biji().getPageno()), BijiManager.getCurrent_biji().getPagedanliang(),
                                BijiManager.getCurrent_biji().getWidth(), BijiManager.getCurrent_biji().getHeight()
                        ));

                        // The notebook's used-page count is recounted from the stored pages rather
                        // than incremented.
                        long pageuseno = BijiPage.countAllbyBijiid("" + BijiManager.getCurrent_biji().getId());
                        BijiManager.getCurrent_biji().setPageuse("" + pageuseno);
                        BijiManager.getCurrent_biji().update();
                    }

                    int currentselect_color_percent = (int) SharedPreferencesUtils.getParam(mcontext, "default_color", Constants.color_default);
                    int currentSelectAlpha = (int) SharedPreferencesUtils.getParam(mcontext, "default_alpha", 100);
                    // Alpha is stored as a percentage, so 50 becomes a factor of 0.5 applied to
                    // the stored color.
                    currentselect_color_percent = UtilMethod.ColorValueOf(currentselect_color_percent, (float) currentSelectAlpha / 100.0f);
                    textfiledecode.textSpeedTime(false, " 666 ");
                    int Current_Pan = (int) SharedPreferencesUtils.getParam(mcontext, "default_type", 0);  //--笔的类型
                    int Current_Pen = (int) SharedPreferencesUtils.getParam(mcontext, "default_width", 1);  //--画笔的粗细度

                    // Notebook and page bookkeeping above has already run even when no points came
                    // back.
                    if (dataReceive.size() <= 0) {
                        return;
                    }
                    BledataUtil.pointpushAll(dataReceive);
                    // When enabled, the broadcast tells listeners that new points were pushed.
                    if (Constants.iscansendboath) {
                        Intent intent = new Intent("ACTION_RECIEVE_DBUFF");
                        intent.putExtra("ishaspoint", true);
                        mcontext.sendBroadcast(intent);
                    }
                    // off_seq starts at 1 and grows by one for each pressured point, so the first
                    // written point carries 2.
                    int off_seq = 1;
                    for (int s = 0; s < dataReceive.size(); s++) {
                        if (dataReceive.get(s).getPress() >= Constants.MIN_PRESSURE_VALUE) {
                            off_seq++;
                            DebugUtil.showInfo("danheiDecodeManager", "danheiDecodeManager " );

                            // Each coordinate goes through UtilMethod.toHH2 into the two bytes
                            // written after the sequence and pressure bytes.
                            int x = dataReceive.get(s).getX();
                            int y = dataReceive.get(s).getY();
                            byte[] bytXshi = UtilMethod.toHH2(x);
                            byte[] bytYshi = UtilMethod.toHH2(y);
                            // Wraps the sequence byte: after 254 it becomes 0, and the next point
                            // carries 1.
                            off_seq = off_seq % 255;
                            lessstatus++;
                            //---------这里来取得新页面的信息
                            if(BijiManager.getCurrent_bijipage()==null){
                                // With no current page, it is looked up by number here. If it is
                                // still absent, filename keeps its previous value.
                                BijiManager.setCurrent_bijipage(BijiPage.selectOneBypageno( select_page_no, select_page_type));
                                if(BijiManager.getCurrent_bijipage()!=null) {
                                    String lessfiledir = BijiManager.getCurrent_bijipage().getFileurl();
                                    filename = lessfiledir.substring(lessfiledir.lastIndexOf("/") + 1);
                                }

                            }else{
                                // The data file name is the last path segment of the current
                                // page's file URL.
                                String lessfiledir = BijiManager.getCurrent_bijipage().getFileurl();
                                filename = lessfiledir.substring(lessfiledir.lastIndexOf("/") + 1);
                            }
                            // Only the lessstatus file is written for a point that continues a
                            // stroke on the same page within 80 points of the last full write. A
                            // stroke start, the first point after a page switch, or the 81st point
                            // in a row goes to the else branch.
                            if (!dataReceive.get(s).isStroke_start() && !ischangebiji && lessstatus <= 80) {
                                try {
                                    DataFileUtil.writedatalessstatuspoint(select_page_no, jishistamp, currentselect_color_percent, Current_Pan, Current_Pen, new byte[]{UtilMethod.inttobyte(off_seq), UtilMethod.inttobyte(dataReceive.get(s).getPress()), bytXshi[0], bytXshi[1], bytYshi[0], bytYshi[1]}, select_datapath + "/data/", filename);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //------连续超过80个点后，两份数据都写入
                                if (lessstatus > 80) {
                                    // On the 81st consecutive point, a continuing point is written
                                    // to the lessstatus file as well as through writebothdata.
                                    if (!dataReceive.get(s).isStroke_start() && !ischangebiji) {
                                        try {
                                            DataFileUtil.writedatalessstatuspoint(select_page_no, jishistamp, currentselect_color_percent, Current_Pan, Current_Pen, new byte[]{UtilMethod.inttobyte(off_seq), UtilMethod.inttobyte(dataReceive.get(s).getPress()), bytXshi[0], bytXshi[1], bytYshi[0], bytYshi[1]}, select_datapath + "/data/", filename);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        DataFileUtil.writebothdata(select_page_no, jishistamp, currentselect_color_percent, Current_Pan, Current_Pen, new byte[]{UtilMethod.inttobyte(off_seq), UtilMethod.inttobyte(dataReceive.get(s).getPress()), bytXshi[0], bytXshi[1], bytYshi[0], bytYshi[1]}, select_datapath + "/data/", filename);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        DataFileUtil.writebothdata(select_page_no, jishistamp, currentselect_color_percent, Current_Pan, Current_Pen, new byte[]{UtilMethod.inttobyte(off_seq), UtilMethod.inttobyte(dataReceive.get(s).getPress()), bytXshi[0], bytXshi[1], bytYshi[0], bytYshi[1]}, select_datapath + "/data/", filename);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Any write through writebothdata restarts the 80-point window and
                                // ends the page-switch case, so only the first point after a
                                // switch is forced down this path.
                                lessstatus = 0;
                                ischangebiji = false;
                            }
                            // Constants.lastpoint holds the id of the last pressured point
                            // handled, and this instance writes it after every such point.
                            Constants.lastpoint = dataReceive.get(s).getId();

                        }
                    }

                }
            });

        }
    }

    public void Receive(byte[] bytes) throws FileNotFoundException {
        // Uses the fixed 6-byte record length that PointDataDecoder reads.
        Receive(bytes, 6);
    }

    //----解析数据

    public PointData PointDataDecoder(byte[] bytes, int s) {
        // Decodes one 6-byte record starting at s. The 9-bit pressure value chooses the kind of
        // record, and the branches are tested in order, so a value that meets an earlier test
        // never reaches a later one.
        PointData pointdata = new PointData();
        //-----得到压力值
        int press = ((bytes[s + 5] & 0x01) << 8) | UtilMethod.toUnsignedInt(bytes[s + 0]);
        pointdata.press = press;
        pointdata.setStroke_end(false);
        DebugUtil.showInfo("PointDataDecoder ", "PointDataDecoder$$$$$$ " + press);
        //---如果压力不小于最小压力值且不等于256
        if (press >= Constants.MIN_PRESSURE_VALUE && press != 256) {//检查压力是否属于坐标范围
            //--x,y 为点的坐标，由多个字节的位拼接而成

            int x = ((UtilMethod.toUnsignedInt(bytes[s + 3]) & 7) << 14)
                    | ((UtilMethod.toUnsignedInt(bytes[s + 2]) & 255) << 6)
                    | ((UtilMethod.toUnsignedInt(bytes[s + 1]) & 255) >> 2);
            pointdata.x = x;

            // y has 17 bits: the top 5 bits of byte 3 give bits 0 to 4, byte 4 gives bits 5 to 12,
            // and the top 4 bits of byte 5 give bits 13 to 16. In the example above, byte 3 = 0x09
            // gives y bits 0 to 4 = 1.
            int y = (((UtilMethod.toUnsignedInt(bytes[s + 3]) & 255) >> 3)
                    | ((UtilMethod.toUnsignedInt(bytes[s + 4]) & 255) << 5)
                    | (((UtilMethod.toUnsignedInt(bytes[s + 5]) & 255) >> 4) << 13));
            pointdata.y = y;
            pointdata.press = press;
            // The low 2 bits of byte 1 act as a stroke counter. A point starts a stroke when they
            // differ from the previous point's bits, or when the page has just changed. The first
            // point after a reset always starts a stroke because -1 never matches.
            pointdata.stroke_start = ((bytes[s + 1] & 3) != __stroke_count) || __page_changed;
            __stroke_count = UtilMethod.toUnsignedInt(bytes[s + 1]) & 3;
            __page_changed = false;
            // Bit 1 of byte 5 marks the point as virtual.
            pointdata.setIsvirtual((UtilMethod.toUnsignedInt(bytes[s + 5]) & 2) == 2);

            DebugUtil.showInfo("DrawStroke",
                    "DrawStroke##PointDataDecoder Paper_type=" +  pointdata.getPaper_type() + " Page_no="  + pointdata.getPage_no() + " x=" +
                            pointdata.getX() + " y=" + pointdata.getY() + " w=" + pointdata.getPress() + " start=" +
                            pointdata.isStroke_start() + " end=" + pointdata.isStroke_end() + " virtual=" +
                            pointdata.isIsvirtual());
        } else if ((press >= Constants.FUNC_PAPER_TYPE_MIN && press <= Constants.FUNC_PAPER_TYPE_MAX) || press == 256) {
            //-------纸张类型
            __paper_type = press;
            //-----------得到page_no的低32位
            long page_no = (((long) (bytes[s + 1] & 0xff)) << 0)
                    | ((long) (bytes[s + 2] & 0xff) << 8)
                    | ((long) (bytes[s + 3] & 0xff) << 16)
                    | ((long) (bytes[s + 4] & 0xff) << 24);
            // A different low half replaces the whole page number, which clears any high half
            // until a high-32-bit record follows.
            if ((__page_no & 0xFFFFFFFFL) != page_no) { //---page_no 与__page_no是否相等，不相等就去改变page_no，而且页面也发生了变化
                __page_no = page_no;
                __page_changed = true;
            }
            DebugUtil.showInfo("DrawStroke",
                    "DrawStroke##PointDataDecoder11 Paper_type=" +  pointdata.getPaper_type() + " Page_no="  + __page_no + " x=" +
                            pointdata.getX() + " y=" + pointdata.getY() + " w=" + pointdata.getPress() + " start=" +
                            pointdata.isStroke_start() + " end=" + pointdata.isStroke_end() + " virtual=" +
                            pointdata.isIsvirtual());

            ///---------以上就是页码信息
        } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == press) {
            //------页码的高32位
            long page_no = ((long) (bytes[s + 1] & 0xff) << 0)
                    | ((long) (bytes[s + 2] & 0xff) << 8)
                    | ((long) (bytes[s + 3] & 0xff) << 16)
                    | ((long) (bytes[s + 4] & 0xff) << 24);

            // Bytes 1 to 4, read the same way, form the high half of the page number.
            page_no = page_no << 32;
            // Just after a low-half change the high bits are zero, so OR-ing in the new high half
            // completes the number.
            if (__page_changed) { //--页面改变了
                __page_no = page_no | __page_no;
            } else {
                // Otherwise only a different high half counts as a page change; it replaces the
                // high half and keeps the low one.
                if (page_no != (__page_no & 0xFFFFFFFF00000000L)) {
                    __page_no = page_no | (__page_no & 0xFFFFFFFFL);
                    __page_changed = true;
                } else {
                    __page_changed = false;
                }
            }
            __page_no = UtilMethod.toUnsigned64Long(__page_no);

            DebugUtil.showInfo("DrawStroke",
                    "DrawStroke##PointDataDecoder22 Paper_type=" +  pointdata.getPaper_type() + " Page_no="  + __page_no + " x=" +
                            pointdata.getX() + " y=" + pointdata.getY() + " w=" + pointdata.getPress() + " start=" +
                            pointdata.isStroke_start() + " end=" + pointdata.isStroke_end() + " virtual=" +
                            pointdata.isIsvirtual());

        } else if (Constants.FUNC_RESERVE_START == press) {
            // The resolution is byte 2 plus byte 1 divided by 100, after each is converted by
            // Util.getFloatByStr. If those conversions give 3 and 25, it is 3.25. The record also
            // ends the current stroke.
            float x = Util.getFloatByStr(bytes[s + 2] << 0);
            float y = Util.getFloatByStr(bytes[s + 1] << 0);
            float resolution = x + y / 100;
            pointdata.decoderate = resolution;//分辨率
            __stroke_count = -1;
            pointdata.setStroke_end(true);
        } else if (Constants.FUNC_TIME_STAMEP == press) {
            int time_stamp = (bytes[s + 1] << 0)
                    | (bytes[s + 2] << 8)
                    | (bytes[s + 3] << 16)
                    | (bytes[s + 4] << 24);
            pointdata.time_stamp = time_stamp;
            // A timestamp record clears the page-change flag, so the next point is not flagged as
            // a stroke start for the page change alone.
            __page_changed = false;
        } else {
            // Any other pressure value, such as a pen lift below the minimum, ends the stroke and
            // resets the counter so the next point opens a new one.
            __stroke_count = -1;
            pointdata.setStroke_end(true);
        }
        // Each record's time_stamp ends up as the local clock in milliseconds, replacing any value
        // set above.
        pointdata.time_stamp = System.currentTimeMillis();
        pointdata.paper_type = __paper_type;
        pointdata.page_no = __page_no;
        return pointdata;
    }
}
