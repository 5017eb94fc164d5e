/*
 * Decodes packed pen records that arrive over BLE into PointData objects and stores the pen points
 * in the data files of the matching notebook page. Decoding keeps paper type, page number, stroke
 * counter and a page-changed flag in fields, so state from one record and one packet carries into
 * the next. Receive decodes the whole packet first. It then takes the page selection from leading
 * control records, sends an acknowledgement through the callback, and resolves or creates the page
 * and notebook through BijiManager and the database. Last, it writes each pen point through
 * DataFileUtil, using either a full write or a lighter one.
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
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.text.textfiledecode;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Decoder and selection fields persist across Receive calls, so feeding two packet streams into
 * one instance would mix their page and stroke state.
 */
public class RealtimeManager {
	Context mcontext;

	/**
	 * Counts pen points written since the last full write or page switch, across packets; once it
	 * passes 80, the next point is forced through writebothdata.
	 */
	int lessstatus = 0;
	/**
	 * Base name of the current page's data file, taken from the text after the last '/' of the
	 * page's fileurl.
	 */
	String filename="";
	// Length of the records being decoded: 5, or 6 for big-board packets.
	int recordlen = 5;
	// 底层传来的信息
	int __paper_type = 0;
	/**
	 * Full page number: the low 32 bits come from a paper-type record and the high 32 bits from a
	 * FUNC_PAGE_NUM_HIGH_32BITS record.
	 */
	long __page_no = 0;
	/**
	 * Last 2-bit stroke counter seen; -1 differs from every counter value, so the next pen point
	 * after a reset always starts a stroke.
	 */
	int __stroke_count = -1;
	/**
	 * Set when the page number changes, so the next pen point is flagged as a stroke start even if
	 * the counter is unchanged.
	 */
	boolean __page_changed = false;
	long __timestamp = -1;
	/**
	 * Millisecond time of the last acknowledgement; repeats for the same page within 500 ms are
	 * not sent.
	 */
	long sendAckTime=-1;
	/**
	 * Page chosen for storage, taken from control records only when their page number is not
	 * negative; select_datapath is the notebook's directory.
	 */
	String select_datapath;
	long select_page_no;
	int select_page_type;
	// Callback
	Callback callback;

	/**
	 * The callback receives the acknowledgement byte arrays built in Receive.
	 */
	public RealtimeManager( Context mcontext,Callback callback) {
		super();
		this.mcontext = mcontext;
		this.callback = callback;
	}

	/**
	 * Resets only the decoder state, so the next pen point starts a stroke; the page selection and
	 * the notebook data path keep their values.
	 */
	public void initstroke() {
		__paper_type = 0;
		__page_no = 0;
		__stroke_count = -1;
		__page_changed = false;
	}

	/**
	 * Decodes every record first, then handles leading control records, resolves the page and
	 * notebook, and finally writes the pen points in order.
	 */
	public void Receive(byte[] data,int recordlen) throws FileNotFoundException {

		ArrayList<PointData> pdlist = new ArrayList<PointData>();
		this.recordlen = recordlen;
		// A single timestamp in seconds, shared by every point written from this packet.
		long recordtime=System.currentTimeMillis()/1000;
		// Bytes 0-1 are a header, followed by recordlen-byte records; a trailing partial record is
		// ignored. At least one full record is needed, since get(0) below throws on an empty list.
		for (int i = 2; i <= data.length-recordlen; i += recordlen) {
			// Each call may update the decoder fields, so records must be decoded in packet order.
			PointData pd = PointDataDecoder(data, i);

			pdlist.add(pd);
			DebugUtil.showInfo(" readdata ##%%%%% ", "  time "+pd.getTime_stamp()+"  paper_type "
					+ pd.getPaper_type() + " page_no " + pd.getPage_no() +
					" X " + pd.getX() +" Y " + pd.getY() +
					" press " + pd.getPress() + " time_stamp " + pd.getTime_stamp()
					+ " Stroke_start " + pd.isStroke_start() + " Stroke_end " + pd.isStroke_end());
		}

		// The first two records decide the packet kind; second_press is -1 when the packet holds
		// only one record.
		long first_press = pdlist.get(0).getPress();
		long second_press = pdlist.size()>=2?pdlist.get(1).getPress():-1;
		// Paper-type record followed by a high-page record: both are consumed, and the
		// acknowledgement echoes the 10 bytes after the header.
		if (Constants.FUNC_PAGE_NUM_HIGH_32BITS==second_press) {//收到页码翻页或者点击翻页
			long mselect_page_no = select_page_no;
			long mselect_page_type = select_page_type;
			if (pdlist.get(1).getPage_no() >= 0) {
				select_page_no = pdlist.get(1).getPage_no();
				select_page_type = pdlist.get(1).getPaper_type();
			}
			pdlist.remove(0);
			pdlist.remove(0);
			// Example: the same page arriving again 200 ms after the last acknowledgement sends
			// nothing, while a new page is acknowledged at once. In debug mode nothing is sent and
			// sendAckTime stays unchanged.
			if (select_page_no != mselect_page_no || select_page_type != mselect_page_type||
			System.currentTimeMillis()-sendAckTime>500) {//去除多次发送
			byte[] sendBuff = new byte[12];
			sendBuff[0] = data[0];
			sendBuff[1] = 0x0E;
			System.arraycopy(data, 2, sendBuff, 2, 10);
				if(!Constants.isdebug) {
					sendAckTime = System.currentTimeMillis();
					callback.callback(sendBuff);
				}
			}
		} else if (first_press >= Constants.FUNC_PAPER_TYPE_MIN
				&& first_press <= Constants.FUNC_PAPER_TYPE_MAX) {
			long mselect_page_no = select_page_no;
			long mselect_page_type = select_page_type;
			if (pdlist.get(0).getPage_no() >= 0) {
				select_page_no = pdlist.get(0).getPage_no();
				select_page_type = pdlist.get(0).getPaper_type();
			}
			pdlist.remove(0);
			if (select_page_no != mselect_page_no || select_page_type != mselect_page_type||
					System.currentTimeMillis()-sendAckTime>500) {//去除多次发送
				byte[] sendBuff = new byte[7];
				sendBuff[0] = data[0];
				sendBuff[1] = 0x0E;
				System.arraycopy(data, 2, sendBuff, 2, 5);
				if(!Constants.isdebug) {
					sendAckTime = System.currentTimeMillis();
					callback.callback(sendBuff);
				}
			}
		}

		// A packet made only of control records ends here, after its acknowledgement.
		if (pdlist.size() <= 0) {
			return;
		}

		// Page and notebook lookup only happens when at least one record carries pen pressure.
		boolean checkhaspoint = false;
		for (int m = 0; m < pdlist.size(); m++) {
			if (pdlist.get(m).getPress() >= Constants.MIN_PRESSURE_VALUE) {
				checkhaspoint = true;
			}
		}
		boolean ischangedPage = false;
		if (checkhaspoint) {

				// The selection differs from the current page, so the page and notebook are
				// reloaded from the database. ischangedPage then forces a full write for the first
				// point.
				if(BijiManager.getCurrent_bijipage()==null||
						BijiManager.getCurrent_bijipage().getPageno() != select_page_no
						|| BijiManager.getCurrent_bijipage().getPagetype() != select_page_type ) {
					ischangedPage=true;
					lessstatus = 0;
					BijiManager.setCurrent_bijipage(BijiPage.selectOneBypageno(select_page_no,select_page_type));
					BijiManager.setCurrent_biji(Biji.selectOnebypage(select_page_no, select_page_type));

					if (BijiManager.getCurrent_biji() != null) {
						select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
					}

				}

				// No page record, no notebook, or a notebook that does not own the page: a new
				// page row is created. Before that, any existing page is marked with status 1.
				if (BijiManager.getCurrent_bijipage()==null||BijiManager.getCurrent_biji()==null||(null!=BijiManager.getCurrent_bijipage()&&
						null!=BijiManager.getCurrent_biji()&&BijiManager.getCurrent_biji().getId() != BijiManager.getCurrent_bijipage().getBiji_id())) {
					BijiManager.setCurrent_biji(Biji.selectOnebypage(select_page_no, select_page_type));

					if(BijiManager.getCurrent_bijipage()!=null) {
						BijiManager.getCurrent_bijipage().setStatus(1);
						BijiManager.getCurrent_bijipage().update();
					}
					// 笔记本还是空的，则新增一本
					if (BijiManager.getCurrent_biji() == null) {
						// No notebook covers this page yet, so one is created under the notebook
						// list found for the paper type.
						Bijilist project = Bijilist.selectOnebypage(select_page_type);
						BijiManager.setCurrent_biji(Biji.saveBiji(mcontext, project, select_page_no));

						select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
					}
					// Used as both the creation time and the modification time of the new page.
					long time = new Date().getTime();

					select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
					//随机数生成图位置
					String random="_"+Util.getRandomStr(3);
					// Type 1 notebooks add "_" and Util.getRandomStr(3) to the name, so one page
					// number can own several files. Other notebooks use just the page number, e.g.
					// "12".
					if (BijiManager.getCurrent_biji().getType() == 1) {
						filename = select_page_no+random;
					} else {
						filename = select_page_no+"";
					}
					// 记录笔记本下的页码
					BijiManager.setCurrent_bijipage(BijiPage.insertdata(select_page_type, BijiManager.getCurrent_biji().getId(), select_datapath + "/img/" + filename+ ".png", Util
									.getStrbyobj(time), Util.getStrbyobj(time), false, "", select_datapath + "/data/" + filename+"",
							select_page_no, (select_page_no - BijiManager.getCurrent_biji().getPageno())+"", BijiManager
									.getCurrent_biji().getPagedanliang(), BijiManager.getCurrent_biji().getWidth(), // 笔记本宽度
							BijiManager.getCurrent_biji().getHeight())); // 笔记本高度



					// Page usage is recounted from the database rather than incremented.
					long count=BijiPage.countAllbyBijiid(BijiManager.getCurrent_biji().getId()+"");
					BijiManager.getCurrent_biji().setPageuse(count+"");
					BijiManager.getCurrent_biji().update();

				}else{
					// 当前笔记本不包含该页时重新查找
					if (BijiManager.getCurrent_biji() == null
							|| BijiManager.getCurrent_biji().getPagetype() != select_page_type
							|| BijiManager.getCurrent_biji().getPageno() >= select_page_no
							|| BijiManager.getCurrent_biji().getPageno() + BijiManager.getCurrent_biji().getPagecount() <= select_page_no) {
						BijiManager.setCurrent_biji(Biji.selectOnebypage(select_page_no, select_page_type));
						select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
					}
					// Covers a first packet in which the page and notebook already matched, so no
					// branch above set the data path.
					if (select_datapath == null) {
						select_datapath = FileUtil.getpagepath(BangApplication.getInstance(), BijiManager.getCurrent_biji().getDirname());
					}
				}
		}
		// The alpha preference is a percentage, e.g. 50 becomes 0.5f, and it is merged into the
		// color value.
		int sendcolor = UtilMethod.ColorValueOf((Integer)SharedPreferencesUtils.getParam(mcontext,"default_color",Constants.color_default),(Integer)SharedPreferencesUtils.getParam(mcontext,"default_alpha",100)/100.f);
		textfiledecode.textSpeedTime(false," 666 ");
		// Stroke type and width default to 0 and 1 when no preference is stored.
		int sendtype = (Integer)SharedPreferencesUtils.getParam(mcontext,"default_type",0);
		int sendwidth = (Integer)SharedPreferencesUtils.getParam(mcontext,"default_width",1);
		if (pdlist.size() <= 0) {
			return;
		}

		// 原始点有效的点发送到线程计算认领发送
			BledataUtil.pointpushAll(pdlist);
			// The "ishaspoint" extra is added only when the packet has no pen point, and then it
			// is always false.
			if(Constants.iscansendboath){
				Intent intent =new Intent("ACTION_RECIEVE_DBUFF");
				if(!checkhaspoint){
					intent.putExtra("ishaspoint",checkhaspoint);
				}
				mcontext.sendBroadcast(intent);
			}

			// Per-packet sequence byte: the first pen point gets 2, and after 254 it wraps, since
			// 255 % 255 gives 0.
			int temp = 1;
			for (int m = 0; m < pdlist.size(); m++) {
					if (pdlist.get(m).getPress() >= Constants.MIN_PRESSURE_VALUE) {

				int x = pdlist.get(m).getX();
				int y = pdlist.get(m).getY();
				// x and y are split into two bytes each, which go into the written record in index
				// order.
				byte[] bxs = UtilMethod.toHH2(x);
				byte[] bys = UtilMethod.toHH2(y);
					temp++;
					temp %= 255;
					lessstatus++;
				// The file name is refreshed from the current page for every point; if the page is
				// still not found, the previous filename is kept.
				if (BijiManager.getCurrent_bijipage() == null) {
					BijiManager.setCurrent_bijipage(BijiPage.selectOneBypageno(select_page_no,select_page_type));
					if (BijiManager.getCurrent_bijipage() != null) {
						String fileurl = BijiManager.getCurrent_bijipage().getFileurl();
						filename= fileurl.substring(fileurl.lastIndexOf("/")+1);

					}
				}else {
					String fileurl = BijiManager.getCurrent_bijipage().getFileurl();
					filename= fileurl.substring(fileurl.lastIndexOf("/")+1);

				}

				// A full write happens on a stroke start, on the first point after a page switch,
				// or after more than 80 lighter writes. Each record is sequence, pressure, two x
				// bytes and two y bytes.
				if(pdlist.get(m).isStroke_start()
				||ischangedPage||lessstatus>80){
					if(lessstatus>80) {
						// When the counter alone triggers the full write, the point also goes
						// through the lighter writer first.
						if(!pdlist.get(m).isStroke_start() && !ischangedPage) {
							DataFileUtil.writedatalessstatuspoint(select_page_no, recordtime, sendcolor, sendtype, sendwidth, new byte[]{UtilMethod.inttobyte(temp), UtilMethod.inttobyte(pdlist.get(m).getPress()), bxs[0], bxs[1], bys[0], bys[1]}, select_datapath + "/data/", filename);
						}
						DataFileUtil.writebothdata(select_page_no, recordtime, sendcolor, sendtype, sendwidth, new byte[]{UtilMethod.inttobyte(temp), UtilMethod.inttobyte(pdlist.get(m).getPress()), bxs[0], bxs[1], bys[0], bys[1]}, select_datapath + "/data/", filename);

					}else {
						DataFileUtil.writebothdata(select_page_no,recordtime,sendcolor,sendtype,sendwidth,new byte[]{ UtilMethod.inttobyte(temp),UtilMethod.inttobyte(pdlist.get(m).getPress()),bxs[0], bxs[1],bys[0],bys[1]}, select_datapath + "/data/",filename);
					}
					// Restarts the count so the next 80 points use the lighter writer.
					lessstatus=0;
					ischangedPage=false;
				}else{
					// Points in the middle of a stroke only get the lighter per-point write.
					DataFileUtil.writedatalessstatuspoint(select_page_no, recordtime, sendcolor,sendtype,sendwidth,new byte[]{ UtilMethod.inttobyte(temp),UtilMethod.inttobyte(pdlist.get(m).getPress()),bxs[0], bxs[1],bys[0],bys[1]}, select_datapath + "/data/",filename);
				}

				// Records the id of the last pen point written.
				Constants.lastpoint = pdlist.get(m).getId();
			}
			}
	}

	/**
	 * Uses the standard 5-byte record length.
	 */
	public  void Receive(byte[] data) throws FileNotFoundException {
		Receive(data,5);

	}


	/**
	 * Byte 0 is either a pen pressure or a control code. Control codes update the shared fields,
	 * and every returned record carries the resulting paper type and page number.
	 */
	public PointData PointDataDecoder(byte[] InputData, int i) {
		PointData pointdata = new PointData();
		// 第1部分
		pointdata.press = UtilMethod.toUnsignedInt(InputData[i + 0]);
		pointdata.setStroke_end(false);
		// 第2-5部分
		long __page_no_high_32bit = 0;

		if (pointdata.press >= Constants.MIN_PRESSURE_VALUE) {
			// Big-board layout: x has 17 bits, from the low 3 bits of byte 3, all of byte 2 and
			// the top 6 bits of byte 1. Example: bytes 1-3 = 0x04, 0x01, 0x01 give x = 16384 + 64
			// + 1 = 16449.
			if (__paper_type == Constants.FUNC_PAPER_TYPE_MAX) {
				// 笔端点数据
				pointdata.x = (UtilMethod.toUnsignedInt(InputData[i + 3]) & 0x07) << 14
						| UtilMethod.toUnsignedInt(InputData[i + 2]) << 6
						| UtilMethod.toUnsignedInt(InputData[i + 1]) >> 2;
				// y's low 4 bits come from a sixth byte, which 5-byte records do not have.
				pointdata.y = (((UtilMethod.toUnsignedInt(InputData[i + 3]) & 0xf8) >> 3) << 4)
						| (UtilMethod.toUnsignedInt(InputData[i + 4]) << 9)
						| (recordlen > 5 ? UtilMethod.toUnsignedInt(InputData[i + 5]) & 0x0f : 0);

				pointdata.press = UtilMethod.toUnsignedInt(InputData[i + 0]);
				// The low 2 bits of byte 1 act as a stroke counter; e.g. a counter that goes from
				// 2 to 3 marks a new stroke.
				pointdata.stroke_start = ((InputData[i + 1] & 0x03) != __stroke_count || (__page_changed == true)) ? true
						: false;
				__stroke_count = UtilMethod
						.toUnsignedInt(InputData[i + 1]) & 0x03;

				DebugUtil.showInfo(
						"DrawStroke",
						"DrawStroke##PointDataDecoder Paper_type="
								+ pointdata.getPaper_type() + " Page_no="
								+ pointdata.getPage_no() + " x="
								+ pointdata.getX() + " y=" + pointdata.getY()
								+ " w=" + pointdata.getPress() + " start="
								+ pointdata.isStroke_start() + " end="
								+ pointdata.isStroke_end() + " virtual="
								+ pointdata.isIsvirtual());

				__page_changed = false;
			} else {
				// Standard layout: x has 15 bits, from bit 0 of byte 3 and bytes 2 and 1. y is the
				// top 7 bits of byte 3 plus byte 4 shifted by 7; e.g. byte 3 = 0x03 and byte 4 =
				// 0x01 give y = 1 + 128 = 129.
				pointdata.x = (UtilMethod.toUnsignedInt(InputData[i + 3]) & 0x01) << 14
						| UtilMethod.toUnsignedInt(InputData[i + 2]) << 6
						| UtilMethod.toUnsignedInt(InputData[i + 1]) >> 2;
				pointdata.y = ((UtilMethod.toUnsignedInt(InputData[i + 3]) & 0xfe) >> 1)
						| (UtilMethod.toUnsignedInt(InputData[i + 4]) << 7);

				pointdata.press = UtilMethod.toUnsignedInt(InputData[i + 0]);
				pointdata.stroke_start = ((InputData[i + 1] & 0x03) != __stroke_count || (__page_changed == true)) ? true
						: false;
				__stroke_count = UtilMethod
						.toUnsignedInt(InputData[i + 1]) & 0x03;

				DebugUtil.showInfo(
						"DrawStroke",
						"DrawStroke##PointDataDecoder11 Paper_type="
								+ pointdata.getPaper_type() + " Page_no="
								+ pointdata.getPage_no() + " x="
								+ pointdata.getX() + " y=" + pointdata.getY()
								+ " w=" + pointdata.getPress() + " start="
								+ pointdata.isStroke_start() + " end="
								+ pointdata.isStroke_end() + " virtual="
								+ pointdata.isIsvirtual());

				__page_changed = false;
			}
		} else if (pointdata.press >= Constants.FUNC_PAPER_TYPE_MIN
				&& pointdata.press <= Constants.FUNC_PAPER_TYPE_MAX) {

			// 纸张类型
			__paper_type = pointdata.press;

			// 获取页码
			long _pageno = (long) (InputData[i + 4] & 0xff) << 24
					| (long) (InputData[i + 3] & 0xff) << 16
					| (long) (InputData[i + 2] & 0xff) << 8
					| (long) (InputData[i + 1] & 0xff) << 0;
			// Bytes 1-4 form the low 32 bits, little-endian. A new value replaces the whole page
			// number and clears the high word until a high-page record merges it back.
			if ((__page_no & 0xffffffffL) != _pageno) {
				__page_no = _pageno;
				__page_changed = true;
			} else {
				__page_changed = false;
			}
			DebugUtil.showInfo(
					"DrawStroke",
					"DrawStroke##PointDataDecoder22 Paper_type="
							+ __paper_type + " Page_no=" + _pageno + " x="
							+ pointdata.getX() + " y=" + pointdata.getY()
							+ " w=" + pointdata.getPress() + " start="
							+ pointdata.isStroke_start() + " end="
							+ pointdata.isStroke_end() + " virtual="
							+ pointdata.isIsvirtual());
		} else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == pointdata.press) {

			// Bytes 1-4 are read little-endian like the low word, then moved into the upper 32
			// bits.
			__page_no_high_32bit = ((long) (InputData[i + 4] & 0xff) << 24
					| (long) (InputData[i + 3] & 0xff) << 16
					| (long) (InputData[i + 2] & 0xff) << 8 | (long) (InputData[i + 1] & 0xff) << 0);
			// 设置页码高32bit部分
			__page_no_high_32bit = __page_no_high_32bit << 32;
			// 笔记本翻页后，直接写页码的高32bit，期望与低32bit做或运算
			if (__page_changed == true) {
				// Example: low word 5 with high bytes 01 00 00 00 gives page 0x0000000100000005.
				__page_no &= 0xffffffffL; // 低32bit
				__page_no |= __page_no_high_32bit;
			} else {
				// 在页码一直没有翻入以前的页码时，如果与原有页码高32bit不相等
				if (__page_no_high_32bit != (__page_no & 0xffffffff00000000L)) {
					// 保留低32bit
					__page_no &= 0xffffffffL;
					// The high word changed while the low word did not, so this also counts as a
					// page change.
					__page_no |= __page_no_high_32bit;
					__page_changed = true;
				} else {
					__page_changed = false;
				}
			}

			// 如果最高bit位为1，则表明其为负值，转换为大的正值
			__page_no = UtilMethod.toUnsigned64Long(__page_no);
			DebugUtil.showInfo(
					"DrawStroke",
					"DrawStroke##PointDataDecoder33 Paper_type="
							+ __paper_type + " Page_no=" + __page_no + " x="
							+ pointdata.getX() + " y=" + pointdata.getY()
							+ " w=" + pointdata.getPress() + " start="
							+ pointdata.isStroke_start() + " end="
							+ pointdata.isStroke_end() + " virtual="
							+ pointdata.isIsvirtual());

		} else if (Constants.FUNC_RESERVE_START == pointdata.press) {
			// This record sets decoderate from bytes 2 and 1, ends the stroke, and resets the
			// counter.
			float fi1 = Util.getFloatByStr( (InputData[i + 2]<<0));
			float fi2 = Util.getFloatByStr( (InputData[i + 1]<<0));
			pointdata.decoderate = fi1 + fi2 / 100;

			__stroke_count = -1;
			pointdata.setStroke_end(true);
		} else if (Constants.FUNC_TIME_STAMEP == pointdata.press) {
			// Bytes 1-4 give the timestamp, little-endian. Clearing __page_changed leaves the next
			// pen point's stroke start to the counter alone.
			pointdata.time_stamp = ((long) (InputData[i + 4] & 0xff) << 24)
					| ((InputData[i + 3] & 0xff) << 16)
					| ((InputData[i + 2] & 0xff) << 8)
					| ((InputData[i + 1] & 0xff) << 0);
			__page_changed = false;
		} else {
			// Any other code, such as pressure below the minimum, counts as pen-up, so the next
			// pen point starts a stroke.
			__stroke_count = -1;
			pointdata.setStroke_end(true);
		}

		// Control records receive these values after their own update, which is how Receive reads
		// the selected page from them.
		pointdata.paper_type = __paper_type;
		pointdata.page_no = __page_no;
		return pointdata;
	}
}
