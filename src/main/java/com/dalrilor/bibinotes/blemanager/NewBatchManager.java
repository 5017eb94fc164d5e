/*
 * Decodes batches of pen records received over Bluetooth and files the pen points into the current
 * notebook page. Receive splits a buffer into fixed-length records and hands each to
 * PointDataDecoder, which keeps paper type, page number and stroke counter in fields, so records
 * must arrive in order across calls; initstroke resets that state. Leading page records choose the
 * selected page, are removed and are acknowledged through the Callback, and when pen points remain
 * Receive finds or creates the matching Biji and BijiPage through BijiManager. It then pushes the
 * records to BledataUtil, broadcasts progress and writes each pen point as a six-byte record
 * through DataFileUtil.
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

public class NewBatchManager  {

    /**
     * Page chosen by the latest page records; it decides which Biji and BijiPage receive the
     * points.
     */
    int select_page_type;
    long select_page_no;
    Context mcontext;
    Callback callback;
    /**
     * Decoder state carried from record to record and from one Receive call to the next.
     */
    int __paper_type = 0;
    long __page_no = 0;
    int __stroke_count = -1;
    boolean __page_changed = false;
    long __timestamp = -1;
    /**
     * Points written since the last writebothdata call; above 80 it forces one.
     */
    int lessstatus=0;
    /**
     * Directory of the current Biji; page data goes under "/data/" and page images under "/img/".
     */
    String select_datapath;
    /**
     * Time in milliseconds of the last acknowledgement sent, used to space out repeats for the
     * same page.
     */
    long sendAckTime=-1;
    /**
     * Name of the current page's data file: the last path segment of the page's file url, or the
     * name generated when a page is inserted.
     */
    String filename="";
    // Length of the records being decoded (5).
    int recordlen = 5;
    public NewBatchManager(Context context, Callback callback) {

        mcontext = context;
        this.callback=callback;
    }

    /**
     * A stroke count of -1 never equals a two-bit counter, so the next pen point starts a new
     * stroke; select_page_no and select_page_type are left unchanged.
     */
    public void initstroke()
    {

        __paper_type = 0;
        __page_no = 0;
        __stroke_count = -1;
        __page_changed = false;

    }

    public void Receive(byte[] data, int len) throws FileNotFoundException {

        ArrayList<PointData> point_data = new ArrayList<PointData>();
        // Stored so PointDataDecoder, which only receives a start offset, knows whether a record
        // has a sixth byte.
        recordlen = len;

        /**解析收到的数据*/
        long decodetimestamp=System.currentTimeMillis()/1000;
        // Records start after a two-byte header whose first byte is echoed in acknowledgements; a
        // trailing partial record is skipped, e.g. a 12-byte buffer with len 5 yields records at
        // offsets 2 and 7.
        for (int i = 2; i <= data.length - len; i += len) {
            PointData pointdata = PointDataDecoder(data, i);
            point_data.add(pointdata);

            Log.d("NewBatch##%%%%%","  time "+ pointdata.getTime_stamp()+
                    "  paper_type "+pointdata.getPaper_type() + " page_no "+pointdata.getPage_no()
                    + " X "+pointdata.getX()+" Y "+pointdata.getY()+" press "+pointdata.getPress()+
                    " time_stamp "+pointdata.getTime_stamp()+ " Stroke_start "+pointdata.isStroke_start());


        }

        if (point_data.size() <= 0) {
            return;
        }
        // The pressure byte of the first two records tells whether the batch opens with page
        // records.
        long pressdata = point_data.get(0).getPress();

        long pressdata2 = -1;
        if (point_data.size() >= 2) {
            pressdata2 = point_data.get(1).getPress();
        }


        // When the second record is a page-number-high record, the first two form the page header:
        // the second carries the full page the decoder built from both, and both are dropped.
        if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == pressdata2) {//说明换页了
            long temppageNo=this.select_page_no;
            long temppageType=this.select_page_type;
            // A negative page number keeps the previous selection.
            if (point_data.get(1).getPage_no() >= 0) {
                this.select_page_no = point_data.get(1).getPage_no();
                this.select_page_type = point_data.get(1).getPaper_type();
            }
            /**移除所有无用功点*/
            point_data.remove(0);
            point_data.remove(0);
            // An acknowledgement goes out when the page changed or more than 500 ms have passed
            // since the last one, e.g. the same page 300 ms after an acknowledgement sends
            // nothing, but 600 ms after it sends again.
            if((this.select_page_no!=temppageNo||this.select_page_type!=temppageType)||(System.currentTimeMillis()-sendAckTime)>500){
                // The 12-byte acknowledgement is the header's first byte, 0x0e, then the 10 raw
                // bytes of the two header records.
                byte[] des = new byte[12];
                des[0] = data[0];
                des[1] = 0x0e;
                System.arraycopy(data, 2, des, 2, 10);
                // In debug mode nothing is sent and sendAckTime stays unchanged.
                if(!Constants.isdebug) {
                    sendAckTime = System.currentTimeMillis();
                    callback.callback(des);
                }
            }

        }
        else if (pressdata >= Constants.FUNC_PAPER_TYPE_MIN && pressdata <= Constants.FUNC_PAPER_TYPE_MAX) {

            long temppageNo=this.select_page_no;
            long temppageType=this.select_page_type;
            if (point_data.get(0).getPage_no() >= 0) {
                this.select_page_no = point_data.get(0).getPage_no();
                this.select_page_type = point_data.get(0).getPaper_type();
            }
            point_data.remove(0);
            if(this.select_page_no!=temppageNo||this.select_page_type!=temppageType||(System.currentTimeMillis()-sendAckTime)>500) {
                byte[] dest = new byte[7];
                dest[0] = data[0];
                dest[1] = 0x0e;
                System.arraycopy(data, 2, dest, 2, 5);
                if(!Constants.isdebug) {
                    sendAckTime = System.currentTimeMillis();
                    callback.callback(dest);
                }
            }
        }

        // A batch holding only the header ends here, before any page lookup.
        if(point_data.size()<=0)
        {
            return;
        }

        Log.d("appasyncTaskup","setCurrent_biji###11  ishaspoint ");

        boolean ishaspoint=false;
        for(int i=0;i<point_data.size();i++) {
            if (point_data.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE) {//是点坐标
             ishaspoint=true;

            }
        }

            Log.d("appasyncTaskup","setCurrent_biji###22  ishaspoint ");

        boolean ischanged=false;
        if(ishaspoint)
        {

            Log.d("appasyncTaskup","setCurrent_biji###  ishaspoint ");
            // With no current page, or one whose number or type differs from the selection, the
            // page is looked up again; ischanged makes the first point written below go through
            // writebothdata.
            if(BijiManager.getCurrent_bijipage()==null||((BijiManager.getCurrent_bijipage()!=null)&&((BijiManager.getCurrent_bijipage().getPageno()!=this.select_page_no)||(BijiManager.getCurrent_bijipage().getPagetype()!=this.select_page_type)))){

                ischanged=true;
                BijiManager.getCurrent_bijipage();
                lessstatus=0;

                Log.e("appasyncTaskup","setCurrent_biji###  "+this.select_page_no+"  "+this.select_page_type);

                BijiManager.setCurrent_bijipage(BijiPage.selectOneBypageno(this.select_page_no,this.select_page_type));

                BijiManager.setCurrent_biji(Biji.selectOnebypage(this.select_page_no,this.select_page_type));
                if(BijiManager.getCurrent_biji()!=null){
                    select_datapath= FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());}
            }
            // The current page belongs to the current Biji.
            if(BijiManager.getCurrent_bijipage()!=null&&BijiManager.getCurrent_biji()!=null&&BijiManager.getCurrent_biji().getId()==BijiManager.getCurrent_bijipage().getBiji_id()){

                // The Biji is kept only when select_page_no lies above its pageno and below pageno
                // plus pagecount, e.g. pageno 100 and pagecount 50 keep pages 101 to 149;
                // otherwise it is looked up again.
                if(BijiManager.getCurrent_biji()==null||BijiManager.getCurrent_biji().getPagetype()!=this.select_page_type||BijiManager.getCurrent_biji().getPageno()>=this.select_page_no
                        ||(BijiManager.getCurrent_biji().getPageno()+BijiManager.getCurrent_biji().getPagecount())<=this.select_page_no
                ){
                    BijiManager.setCurrent_biji(Biji.selectOnebypage(this.select_page_no,this.select_page_type));
                    select_datapath=FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
                }
                if(select_datapath==null){
                    select_datapath=FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());}
            }
            else {

                // No usable page: the old page, if any, is marked status 1 and saved, a Biji is
                // found or created for the selected page, and a new page is inserted for it.
                BijiManager.setCurrent_biji(Biji.selectOnebypage(this.select_page_no,this.select_page_type));
                if(BijiManager.getCurrent_bijipage()!=null) {
                    BijiManager.getCurrent_bijipage().setStatus(1);
                    BijiManager.getCurrent_bijipage().update();
                }
                // With no Biji covering the page, a new one is created from the Bijilist for this
                // paper type.
                if (BijiManager.getCurrent_biji() == null) {
                    Bijilist mybijilist = Bijilist.selectOnebypage( this.select_page_type);
                    BijiManager.setCurrent_biji(Biji.saveBiji(mcontext, mybijilist, this.select_page_no));
                    select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());

                }

                long time = new Date().getTime();
                select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());


                // Biji of type 1 get a random three-character suffix, so repeated inserts of one
                // page number get distinct files; others use the page number alone, e.g. page 1234
                // gives "1234".
                String suffix = "_" + Util.getRandomStr(3);
                if (BijiManager.getCurrent_biji().getType() == 1) {
                    filename = this.select_page_no + suffix;//多加文件后缀
                } else {
                    filename = this.select_page_no + "";
                }
                // The page index is stored relative to the Biji's first page, e.g. page 1234 in a
                // Biji starting at 1200 gives "34".
                BijiManager.setCurrent_bijipage(BijiPage.insertdata(this.select_page_type, BijiManager.getCurrent_biji().getId(), select_datapath + "/img/" + filename + ".png", Util.getStrbyobj(time),
                        Util.getStrbyobj(time), false, "", select_datapath + "/data/"+filename, this.select_page_no, (this.select_page_no - BijiManager.getCurrent_biji().getPageno()) + "", BijiManager.getCurrent_biji().getPagedanliang(), BijiManager.getCurrent_biji().getWidth(), BijiManager.getCurrent_biji().getHeight()));

                // pageuse is recounted from the stored pages, not incremented.
                long pageusecount = BijiPage.countAllbyBijiid(BijiManager.getCurrent_biji().getId() + "");
                Log.d("pageuse", "pageuse " + pageusecount + "  " + BijiManager.getCurrent_biji().getId());
                BijiManager.getCurrent_biji().setPageuse(pageusecount + "");
                BijiManager.getCurrent_biji().update();
            }
        }

        // Color, alpha, type and width are read from preferences on every call and stamped on
        // every point written below.
        int default_color= (Integer) SharedPreferencesUtils.getParam(mcontext,"default_color", Constants.color_default);
        int default_alpha= (Integer) SharedPreferencesUtils.getParam(mcontext,"default_alpha", 100);
        int color = UtilMethod.ColorValueOf(default_color,default_alpha/100f);
            textfiledecode.textSpeedTime(false, " 666 ");
        int type = (int) SharedPreferencesUtils.getParam(mcontext, "default_type", 0);
        int width = (int) SharedPreferencesUtils.getParam(mcontext, "default_width", 1);

        if(point_data.size()<=0)
        {
            return;
        }
        // Every remaining record is pushed, function records included.
        BledataUtil.pointpushAll(point_data);

        // Loss-recovery accounting counts 5 bytes per record, e.g. 3 records add 15, until
        // data_rest_get reaches data_rest; after that each batch sends ACTION_RECIEVE_DBUFF, with
        // the ishaspoint extra only when it is false.
        if (Constants.iscansendboath) {
            Log.d(" recies_data ", "recies_data##888finish " + Constants.data_rest_get + "  " + point_data.size() * 5);
            if (Constants.data_rest_get < Constants.data_rest) {
                Constants.data_rest_get += (long) (point_data.size() * 5);
                Intent intentms = new Intent("ACTION_REFRESH_LOSSDATAPROCESS");
                mcontext.sendBroadcast(intentms);
            } else {
                Intent intent = new Intent("ACTION_RECIEVE_DBUFF");
                if(!ishaspoint) {
                    intent.putExtra("ishaspoint", ishaspoint);
                }
                mcontext.sendBroadcast(intent);
            }
        }

        int x = 0, y = 0;
               // A per-call counter stored as each point's first byte; it restarts at 1 on each
               // call and wraps through 0 to 254, so the first point gets 2 and the point after
               // 254 gets 0.
               int a=1;

        //生成笔记数据

        for (int i = 0; i < point_data.size(); i++) {
                if (point_data.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE) {//是点坐标
                   x = point_data.get(i).getX();
                    y = point_data.get(i).getY();
                      byte[] xarry = UtilMethod.toHH2(x);
                      byte[] yarry =  UtilMethod.toHH2(y);

                      a += 1;
                      a = a % 255;
                      lessstatus++;
                    // The file name is the last path segment of the page's file url, e.g.
                    // ".../data/1234_xyz" gives "1234_xyz".
                    if(BijiManager.getCurrent_bijipage()==null){
                        BijiManager.setCurrent_bijipage(BijiPage.selectOneBypageno(this.select_page_no, this.select_page_type));
                        if(BijiManager.getCurrent_bijipage()!=null){
                            String pageurl= BijiManager.getCurrent_bijipage().getFileurl();
                            filename= pageurl.substring(pageurl.lastIndexOf("/")+1);}
                    }
                    else {
                        String pageurl = BijiManager.getCurrent_bijipage().getFileurl();
                        filename= pageurl.substring(pageurl.lastIndexOf("/")+1);
                    }
                    Log.d("DataFileUtil ","pagelistfilename "+filename);
                      // A point that only passes the 80-point limit is also written by
                      // writedatalessstatuspoint before writebothdata; resetting ischanged
                      // afterwards limits the page-change case to the first point.
                      if(point_data.get(i).isStroke_start()||ischanged||lessstatus>80) {//落笔、换页或累计超过80点时写入两份数据

                          if(lessstatus>80&&!point_data.get(i).isStroke_start()&&!ischanged) {
                              DataFileUtil.writedatalessstatuspoint(this.select_page_no, decodetimestamp, color, type, width,
                                      new byte[]{UtilMethod.inttobyte( a), UtilMethod.inttobyte( point_data.get(i).getPress()),
                                              xarry[0], xarry[1],
                                              yarry[0], yarry[1]}, select_datapath + "/data/",  filename);
                          }
                          DataFileUtil.writebothdata(this.select_page_no, decodetimestamp, color, type, width,
                                  new byte[]{UtilMethod.inttobyte( a), UtilMethod.inttobyte( point_data.get(i).getPress()),
                                          xarry[0], xarry[1],
                                          yarry[0], yarry[1]}, select_datapath + "/data/",  filename);


                          lessstatus=0;
                          ischanged=false;


                      } else { DataFileUtil.writedatalessstatuspoint(this.select_page_no, decodetimestamp, color, type, width,
                              new byte[]{UtilMethod.inttobyte( a), UtilMethod.inttobyte( point_data.get(i).getPress()),
                                      xarry[0], xarry[1],
                                      yarry[0], yarry[1]}, select_datapath + "/data/",  filename);
                            }



                    // Records the id of the last pen point filed.
                    Constants.lastpoint=point_data.get(i).getId();
                }


        }

    }

    /**
     * Shorthand for five-byte records.
     */
    public void Receive(byte[] data) throws FileNotFoundException {
        Receive(data, 5);
    }

    //解析落点数据
    public PointData PointDataDecoder(byte[] chardata, int start_position) {
        PointData pointdata = new PointData();
        // The first byte picks the record kind: from MIN_PRESSURE_VALUE up it is a pen point,
        // between the paper-type bounds a paper-type record, otherwise one of the exact function
        // codes.
        int pressdata = UtilMethod.toUnsignedInt(chardata[start_position + 0]);
        pointdata.setPress(pressdata);
                /* 点坐标 */
        if (pressdata >= Constants.MIN_PRESSURE_VALUE)
        {
            // Wide layout: X takes 3 bits from byte 3, 8 from byte 2 and the top 6 of byte 1, 17
            // bits in all. Y's low 4 bits come from a sixth byte, which 5-byte records do not have.
            if (__paper_type == Constants.FUNC_PAPER_TYPE_MAX) {

                pointdata.setX((UtilMethod.toUnsignedInt(chardata[start_position + 3]) & 0x07) << 14 |
                        UtilMethod.toUnsignedInt(chardata[start_position + 2]) << 6 |
                        (UtilMethod.toUnsignedInt(chardata[start_position + 1])) >> 2);
                pointdata.setY((UtilMethod.toUnsignedInt(chardata[start_position + 3]) & 0xf8) >> 3 << 4 |
                        UtilMethod.toUnsignedInt(chardata[start_position + 4]) << 9 |
                        (recordlen > 5 ? UtilMethod.toUnsignedInt(chardata[start_position + 5]) & 0x0f : 0));

                pointdata.setPress(pressdata);

                // The low two bits of byte 1 form a stroke counter; a point starts a new stroke
                // when they differ from the previous point's or the page has just changed, and a
                // stroke count of -1 always forces a start.
                pointdata.setStroke_start((((chardata[start_position + 1] & 0x03) == __stroke_count) && !__page_changed) ? (false) : (true));
                __stroke_count = UtilMethod.toUnsignedInt(chardata[start_position + 1]) & 0x03;
                __page_changed = false;

            } else {
                // Narrow layout, 15 bits per axis, e.g. bytes 1 to 4 of 0x05, 0x01, 0x03, 0x02
                // give X = 16384 + 64 + 1 = 16449 and Y = 1 + 256 = 257.
                pointdata.setX((UtilMethod.toUnsignedInt(chardata[start_position + 3]) & 0x01) << 14 |
                        UtilMethod.toUnsignedInt(chardata[start_position + 2]) << 6 |
                        (UtilMethod.toUnsignedInt(chardata[start_position + 1])) >> 2);

                pointdata.setY((UtilMethod.toUnsignedInt(chardata[start_position + 3]) & 0xfe) >> 1 |
                        UtilMethod.toUnsignedInt(chardata[start_position + 4]) << 7);

                pointdata.setPress(pressdata);

                pointdata.setStroke_start((((chardata[start_position + 1] & 0x03) == __stroke_count) && !__page_changed) ? (false) : (true));
                __stroke_count = UtilMethod.toUnsignedInt(chardata[start_position + 1]) & 0x03;
                __page_changed = false;
            }
        }
        /* 纸张类型功能点 */
        else if (pressdata >= Constants.FUNC_PAPER_TYPE_MIN && pressdata <= Constants.FUNC_PAPER_TYPE_MAX)
        {
            // The paper-type record carries the low 32 bits of the page, least significant byte
            // first, and the assignment clears the high half; e.g. bytes 0x10, 0x27, 0, 0 give
            // 10000.
            __paper_type = pressdata;

            long pagenum = (long) (chardata[start_position + 1] & 0xFF) << 0 |
                    (long) (chardata[start_position + 2] & 0xFF) << 8 |
                    (long) (chardata[start_position + 3] & 0xFF) << 16 |
                    (long) (chardata[start_position + 4] & 0xFF) << 24;
            if ((0xFFFFFFFFL & __page_no) != pagenum)
            {
                __page_no = pagenum;
                __page_changed = true;
            } else {
                __page_changed = false;
            }
        }
        /* 页码高位功能点 */
        else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == pressdata)
        {
            // The high 32 bits are ORed in when the paper-type record just changed the page;
            // otherwise a different high half replaces the old one and marks the page changed,
            // e.g. bytes 1, 0, 0, 0 on top of 10000 give 4294977296.
            long pagenum = (long) (chardata[start_position + 1] & 0xFF) << 0 |
                    (long) (chardata[start_position + 2] & 0xFF) << 8 |
                    (long) (chardata[start_position + 3] & 0xFF) << 16 |
                    (long) (chardata[start_position + 4] & 0xFF) << 24;
            pagenum <<= 32;
            if (__page_changed) {
                __page_no |= pagenum;
            } else if (pagenum != (~0xFFFFFFFFL & __page_no)) {
                __page_no = (0xFFFFFFFFL & __page_no) | pagenum;
                __page_changed = true;
            } else {
                __page_changed = false;
            }

            __page_no = UtilMethod.toUnsigned64Long(__page_no);
        }
        /* 解码率 */
        else if (Constants.FUNC_RESERVE_START == pressdata)
        {
            // The whole part comes from byte 2 and the hundredths from byte 1; the stroke count
            // reset makes the next pen point start a stroke.
            float decoderate = Util.getFloatByStr(chardata[start_position + 2] << 0)
                    + Util.getFloatByStr(chardata[start_position + 1] << 0) / 100.0f;
            pointdata.setDecoderate(decoderate);
            __stroke_count = -1;
        }
        /* 时间戳 */
        else if (Constants.FUNC_TIME_STAMEP == pressdata)
        {
            // 减去8小时的时区偏移
            int time_stamp = UtilMethod.fourByteToInt(chardata[start_position + 4], chardata[start_position + 3],
                    chardata[start_position + 2], chardata[start_position + 1]) - 60 * 60 * 8;
            // The value is in seconds, shown as a date by multiplying by 1000.
            pointdata.setTime_stamp(time_stamp);
            DebugUtil.showInfo("time$$$#### text ",DateUtil.getDateString(new Date(time_stamp*1000L),"yyyy-MM-dd HH:mm:ss")+"  "+time_stamp+"  "+UtilMethod.printHexString(chardata,start_position,5));
            // A pending page change no longer forces the next pen point to start a stroke.
            __page_changed = false;
        } else {
            // Any other record breaks the stroke, so the next pen point starts a new one.
            __stroke_count = -1;
        }

        // Every record, function records included, is tagged with the current paper type and page.
        pointdata.setPaper_type(__paper_type);
        pointdata.setPage_no(__page_no);

        return pointdata;
    }
}
