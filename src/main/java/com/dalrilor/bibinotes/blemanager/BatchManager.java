/*
 * Reassembles framed packages from a connected device and turns their 5-byte records into stored
 * handwriting pages. Receive places each frame's payload into a 512-byte buffer at 16 bytes per
 * frame index and tracks arrivals in a bitmask. It sends acknowledgements through the Callback and
 * hands each complete package to Datasave once. Datasave decodes records with PointDataDecoder,
 * whose fields carry paper type, page number and stroke state across calls and packages. It groups
 * the points by page and passes each group to saveLossStatusData, which writes strokes to the
 * page's data file and creates notebook and page records when none match. Broadcast intents report
 * either progress or newly received data.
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

public class BatchManager {

	/**
	 * Bitmask of the frame indexes received for the current package; bit n is set when frame n
	 * arrives.
	 */
	long recv_frame = 0;
	int package_id = 0;
	int lastframe_id = 0;
	int packagelength = 0;
	/**
	 * Payload length of the package's final frame, used as the tail when the package length is
	 * computed.
	 */
	int lastpacksize = 0;
	/**
	 * Id of the last package handed to Datasave. It starts at -1 so a first package with id 0 is
	 * still saved, and a repeated final frame does not save the same package twice.
	 */
	int sendpackage_id  =  -1;
	Context mcontext;
	final int BUFFER_LENGTH1 = 512;
	/**
	 * Reassembly buffer; 512 bytes holds 32 frames of 16 bytes each.
	 */
	public byte[] mLReceiveBuffer;
    Callback callback;
    public BatchManager(Context context, Callback callback){
    	mcontext = context;
        mLReceiveBuffer = new byte[BUFFER_LENGTH1];
        this.callback  = callback;
	}
	/**
	 * Resets decoder state to paper type 0 and page 0. The stroke counter is set to -1 so the next
	 * pen point is marked as a stroke start.
	 */
	public void initstroke(){
    	__paper_type = 0;
		__page_no = 0;
		__stroke_count = -1;
		__page_changed = false;
	}
	/**
	 * Frame layout: byte 1 is the package id, byte 2 the frame index, byte 3 the frame count, and
	 * the payload starts at byte 4. Frames shorter than 4 bytes are ignored.
	 */
	public void Receive(byte[] buff){
		if(buff == null || buff.length < 4)
			return;
		
		// The 6-byte acknowledgement echoes bytes 0 and 1 and carries the received-frame mask from
		// offset 2.
		byte[] responseStatic = new byte[6];
		responseStatic[0] = buff[0];
		responseStatic[1] = buff[1];
		int newpackage_id = UtilMethod.bytetoInt(buff[1]);
		int index =  UtilMethod.bytetoInt(buff[2]);
		int total_frame =  UtilMethod.bytetoInt(buff[3]);
		
		// Drops a frame whose payload would run past the buffer. For example, index 31 with 16
		// bytes ends exactly at 512, while index 32 with any payload is rejected.
		if(index * 16 + (buff.length - 4) > mLReceiveBuffer.length)
			return;

		// A new package id discards the previous package's mask and lengths; the buffer contents
		// are simply overwritten in place.
		if(newpackage_id !=  this.package_id){
			recv_frame = 0;
			package_id = newpackage_id;
			lastframe_id = 0;
			packagelength = 0;
		}
		
		// The 1L keeps the shift in 64-bit arithmetic.
		recv_frame |= 1L << (index);
		
		UtilMethod.byteadd(responseStatic, UtilMethod.toHHdi(recv_frame), 2);
		
		
		
		System.arraycopy(buff,4, mLReceiveBuffer, index * 16, buff.length - 4);
		
    	// The last frame (index count-1 or higher) is always acknowledged and sets the tail
    	// length. An in-order frame is acknowledged only in a one-frame package. An out-of-order
    	// frame is acknowledged. No reply is sent in debug mode.
    	if(index > total_frame - 2){

    		lastpacksize = buff.length - 4;
    		if(!Constants.isdebug)
    	        callback.callback(responseStatic);
    	}
    	else if(lastframe_id + 1 == index){
    		
    		if(total_frame == 1){
    			 if(!Constants.isdebug)
    			 callback.callback(responseStatic);
    		}
    	} 
    	else{
 			if(!Constants.isdebug)
 		        callback.callback(responseStatic);
    	}
    	if(recv_frame == (1L << total_frame) - 1 ){
        	if(total_frame > 1){
        		packagelength = (total_frame - 1) * 16 + lastpacksize;
        	}
    	}
		

		// Remembered so the next frame can be recognised as arriving in order.
		lastframe_id = index;
		// The package is complete when bits 0..count-1 are all set; count 3 needs 0b111 = 7.
		// Length is then 2*16 + tail, so a 10-byte tail gives 42; a one-frame package is just
		// its tail.
		if(recv_frame == (1L << total_frame) - 1 ){
			if(total_frame >= 1){
				packagelength  =  (total_frame - 1) * 16 + lastpacksize;
				// Saves once per package id, and only when the computed length fits in the buffer.
				if(sendpackage_id != package_id && packagelength <= mLReceiveBuffer.length){
					sendpackage_id = package_id;
					Datasave(mcontext, mLReceiveBuffer, packagelength);
				}
			}
		}
	}
	long data_recies_length = 0;
	long __timestamp = -1;
	/**
	 * Walks data_raw in 5-byte records, collecting decoded points for the current page. Trailing
	 * bytes shorter than a record are ignored, so a datalen of 42 yields 8 records, at cursors 0
	 * to 35.
	 */
	public void Datasave(Context mcontext, byte[] data_raw, int datalen){

		List<PointData> pointlistnew = new ArrayList<PointData>();
		int cursor = 0;

		// Falls back to the current time in seconds until a time-stamp record supplies a value.
		// The value persists across calls.
		if(__timestamp <= 0)
			__timestamp = System.currentTimeMillis() / 1000;
		Biji biji = null ;
		int i  = 0;
		// A value of -1 marks the page and paper type as not yet known; both are taken from the
		// decoder state after the first record.
		int data_paper_type = -1;
		long data_page_no = -1;
		int data_down = 0;
		// each point record is 5 bytes
		while(cursor <= datalen - 5 ){
			
			
			// Decoding updates the decoder's paper and page state, so a record can switch the page
			// seen by the check below.
			PointData  p =  PointDataDecoder(data_raw,cursor);
			
			

				byte[] bufs = new byte[5];
				System.arraycopy(data_raw,cursor, bufs, 0, 5);
				for(int j = 0; j < 5;j++){
					int x =  UtilMethod.bytetoInt(bufs[j]);
				}
				
			
			cursor = cursor + 5;
			i++;
			DebugUtil.showInfo(" readdata ##%%%%% ", i + "  time "+ p.getTime_stamp() + "  paper_type " +  p.getPaper_type() + " page_no " + p.getPage_no() + " X " + p.getX() + " Y " + p.getY() + " press " + p.getPress() + " time_stamp "+ p.getTime_stamp() + " Stroke_start "   + p.isStroke_start());
			if(p.getTime_stamp() > 0)
				__timestamp =  p.getTime_stamp();
			if(data_page_no == -1)
				data_page_no = __page_no;
			if(data_paper_type == -1)
				data_paper_type = __paper_type;
			// When a record moves to another page or paper type, the points gathered so far are
			// saved under the old page and that page is flagged for update. Tracking then switches
			// to the new page.
			if(data_page_no != __page_no || data_paper_type != __paper_type){
				if(pointlistnew.size() > 0 ){
					if(pointlistnew.size() >= 2){
						biji = saveLossStatusData(mcontext, pointlistnew, data_page_no, data_paper_type, __timestamp);
						BijiPage oldpage = BijiPage.selectOneBypageno(data_page_no, data_paper_type);
						if(oldpage != null){
							oldpage.setIsupdate(1);
							oldpage.update();
						}
		
					
					pointlistnew.clear();
					}
					data_page_no = __page_no;
					data_paper_type = __paper_type;
				}
			}
			if(p.getPress() >= Constants.MIN_PRESSURE_VALUE){
				if(data_down == 0){
					data_down = 1;
				}
			}
			// Every decoded record is kept here, whatever its pressure. saveLossStatusData later
			// writes only those at or above the minimum pressure.
			pointlistnew.add(p);
		}
		
		
		if(pointlistnew.size()> 0){
			// Adds the point count less two to the running total that is logged below.
			long sizenew =pointlistnew.size()-2;
			data_recies_length =data_recies_length + sizenew;

			DebugUtil.showError("data_recies_length", "printHexString 0 data_recies_length " + data_recies_length);
			
			biji = saveLossStatusData(mcontext, pointlistnew, data_page_no, data_paper_type, __timestamp);
			
			BijiPage bijipage = BijiPage.selectOneBypageno(data_page_no, data_paper_type);
			if(bijipage != null){
				bijipage.setIsupdate(1);
				bijipage.update();
			}
		}
		// While the counted bytes are below Constants.data_rest, each package adds 512 and sends
		// only a progress broadcast. Otherwise the notebook becomes current, the points go to
		// BledataUtil, and a receive broadcast is sent.
		if(Constants.data_rest_get < Constants.data_rest){
			Constants.data_rest_get += BUFFER_LENGTH1;
			Intent intent = new Intent("ACTION_REFRESH_LOSSDATAPROCESS");
	        mcontext.sendBroadcast(intent);
		}
		else{
			Log.d(" recies_data ", "recies_data## " + biji + " " + data_page_no + " " + data_paper_type);
			BijiManager.setCurrent_biji(biji);
		BledataUtil.pointpushAll(pointlistnew);
		Intent intent = new Intent("ACTION_RECIEVE_DBUFF");
        mcontext.sendBroadcast(intent);
		}
		DebugUtil.showError("printHexString 0", "printHexString 0 total_frame " + datalen);
	}
	/**
	 * Writes the pen points of a list to a page's data file and returns the page's notebook. A
	 * null or empty list returns null. If the page record belongs to the notebook found for this
	 * page, its existing file is appended to. Otherwise a page record is inserted first.
	 */
	public static Biji saveLossStatusData(Context mcontext, List<PointData> pointlist, long page_no, int paper_type, long pointtimestap) {
		Biji biji;
		if(pointlist == null)
			return null;
        // 此页在BijiPage中有记录则是更新或者在其中不存在记录则是插入
		if(pointlist.size() <= 0)
			return null;
		BijiPage bijipage = BijiPage.selectOneBypageno(page_no, paper_type);
		    Biji b = Biji.selectOnebypage(page_no, paper_type);
		    // Matched page: the data file name is the last path segment of the page record's
		    // fileurl.
		    if(bijipage != null && b != null && (bijipage != null && b != null && b.getId() == bijipage.getBiji_id())){
		    	biji = Biji.selectOnebypage(page_no, paper_type);
		    	
		    	String path = FileUtil.getpagepath(BangApplication.getInstance(), biji.getDirname());
		    	String fileurl = bijipage.getFileurl();
				String suffix=fileurl.substring(fileurl.lastIndexOf("/")+1);
				Constants.data_rest_biji =  biji.getId();
				int color_type = (int) SharedPreferencesUtils.getParam(mcontext, "default_color", Constants.color_default);
				int alpha = (int) SharedPreferencesUtils.getParam(mcontext, "default_alpha", 100);
				// Alpha is stored as a percentage, so 50 becomes 0.5 when blended into the color.
				color_type = UtilMethod.ColorValueOf(color_type, alpha/100f);
				List<byte[]> data = new ArrayList<byte[]>();
				int buf_size = pointlist.size();
				int date_type = (Integer) SharedPreferencesUtils.getParam(mcontext, "default_type", 0);
				int date_width = (Integer) SharedPreferencesUtils.getParam(mcontext, "default_width", 1);
				int pointname = 1;
				for(int i = 0; i< buf_size;
						i++){
					// Only points at or above the minimum pressure are written. Each stroke start
					// flushes the previous stroke as one write, so strokes stay separate in the
					// file.
					if(pointlist.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE){
						if(pointlist.get(i).isStroke_start()){
							if(data.size() > 0){
								try {
									DebugUtil.showInfo("writedata ", "writedata!!!!!!!!!!!! " + suffix);
									// 将 data 写入路径为path + "/data/" + suffix 对应文件 
									DataFileUtil.writedata(page_no, pointtimestap, color_type, date_type, date_width, data, path+ "/data/", suffix);
									data.clear();
									Constants.lastpoint = pointlist.get(i).getId();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
	
							} 
						}
						int X = pointlist.get(i).getX();
						int Y = pointlist.get(i).getY();
						byte[] b1 = UtilMethod.toHH2(X);
						byte[] b2 = UtilMethod.toHH2(Y);
						// The counter rises before use, so the first point gets 2; it then wraps
						// at 255, going 254, 0, 1.
						pointname = (pointname + 1) % 255;
						// Each point becomes 6 bytes: the counter, the pressure, then X and Y as
						// two bytes each from UtilMethod.toHH2.
						byte[] buf_point  = new byte[] { UtilMethod.inttobyte(pointname), UtilMethod.inttobyte(pointlist.get(i).getPress()), b1[0], b1[1], b2[0], b2[1]};
						
						data.add(buf_point);
					}
				}
				// Flushes the last stroke, which no later stroke start would write.
				if(data.size() > 0){
					try {
						DataFileUtil.writedata(page_no, pointtimestap, color_type, date_type, date_width, data, path + "/data/", suffix);
						data.clear();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Records the id of the last point in the list, whether or not it was written.
				Constants.lastpoint = pointlist.get(pointlist.size() - 1).getId();
				return biji;
		    }
			
		    // No matching page: any existing page record is given status 1, and the notebook is
		    // created from the paper type's notebook list if none exists. A new page record is
		    // then inserted.
		    biji = Biji.selectOnebypage(page_no, paper_type);
			if(bijipage != null){
				bijipage.setStatus(1);
				bijipage.update();
			}
			
			if(biji == null)
			biji = Biji.saveBiji(mcontext, Bijilist.selectOnebypage(paper_type), page_no);
			Date currentDate = new Date();
			// 获取当前时间毫秒数
			long milsec = currentDate.getTime();
			String stri = "_" + Util.getRandomStr(3);
			String suffix;
			// Notebooks of type 1 get an underscore plus 3 random characters, so page 12 becomes
			// "12_" followed by three characters. Other notebooks use the bare page number.
			if(biji.getType() == 1)
				suffix = page_no + stri;
			else
				suffix = page_no + "";
			String path = FileUtil.getpagepath(BangApplication.getInstance(),  biji.getDirname());
			
			// The image path is img/<suffix>.png and the data path is data/<suffix>. The page
			// label is page_no minus the notebook's first page number.
			BijiPage.insertdata(biji.getPagetype(), biji.getId(), path + "/img/" + suffix + ".png", Util.getStrbyobj(milsec), Util.getStrbyobj(milsec), false, "", path + "/data/" + suffix, page_no, (page_no-biji.getPageno()) + "", biji.getPagedanliang(), biji.getWidth(), biji.getHeight());
						   
			// Recounts the notebook's pages after the insert and stores the count as its page use.
			biji.setPageuse((BijiPage.countAllbyBijiid(biji.getId()+"") + ""));
			biji.update();
			Constants.data_rest_biji =  biji.getId();
			int color_type = (int) SharedPreferencesUtils.getParam(mcontext, "default_color", Constants.color_default);
			int alpha = (int) SharedPreferencesUtils.getParam(mcontext, "default_alpha", 100);
			color_type = UtilMethod.ColorValueOf(color_type, alpha/100f);
			List<byte[]> data = new ArrayList<byte[]>();
			int buf_size = pointlist.size();
			int date_type = (Integer) SharedPreferencesUtils.getParam(mcontext, "default_type", 0);
			int date_width = (Integer) SharedPreferencesUtils.getParam(mcontext, "default_width", 1);
			int pointname = 1;
			// Same stroke grouping and 6-byte point encoding as the matched-page branch above.
			for(int i = 0; i< buf_size;
					i++){
				if(pointlist.get(i).getPress() >= Constants.MIN_PRESSURE_VALUE){
					if(pointlist.get(i).isStroke_start()){
						if(data.size() > 0){
							try {
								DebugUtil.showInfo("writedata ", "writedata!!!!!!!!!!!! " + suffix);
								DataFileUtil.writedata(page_no, pointtimestap, color_type, date_type, date_width, data, path+ "/data/", suffix);
								data.clear();
								Constants.lastpoint = pointlist.get(i).getId();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

						} 
					}
					int X = pointlist.get(i).getX();
					int Y = pointlist.get(i).getY();
					byte[] b1 = UtilMethod.toHH2(X);
					byte[] b2 = UtilMethod.toHH2(Y);
					pointname = (pointname + 1) % 255;
					byte[] buf_point  = new byte[] { UtilMethod.inttobyte(pointname), UtilMethod.inttobyte(pointlist.get(i).getPress()), b1[0], b1[1], b2[0], b2[1]};
					data.add(buf_point);
				}
			}
			if(data.size() > 0){
				try {
					DataFileUtil.writedata(page_no, pointtimestap, color_type, date_type, date_width, data, path + "/data/", suffix);
					data.clear();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			Constants.lastpoint = pointlist.get(pointlist.size() - 1).getId();
			return biji;
	}
	
	/**
	 * Decoder state kept across records and packages: the current paper type, the 64-bit page
	 * number, the last stroke counter (where -1 forces a stroke start) and whether the page just
	 * changed.
	 */
	int __paper_type = 0;
	long __page_no = 0; 
	int __stroke_count = -1; 
	boolean __page_changed = false;
	/**
	 * Decodes one 5-byte record. Byte 0 is read as pressure: at or above the minimum pressure the
	 * record is a pen point. Otherwise, set ranges and values of byte 0 mark paper-type,
	 * high-page-word and time-stamp records, which update decoder state instead.
	 */
	public PointData PointDataDecoder(byte[] buffer , int start_index)
	{
		PointData pointData = new PointData();
		
		

		pointData.setPress(UtilMethod.toUnsignedInt(buffer[start_index]));
		
		int stroke_count;

		if (pointData.getPress() >= Constants. MIN_PRESSURE_VALUE) { 
			if(start_index + 3 > 512)
				UtilMethod.printHexStringe(buffer, " errordata ");
			// X is 15 bits and Y is 15 bits. For example, bytes 1 to 4 of 0x04, 0x01, 0x03, 0x02
			// give X = 16384 + 64 + 1 = 16449 and Y = 1 + 256 = 257.
			pointData.setX((((UtilMethod.toUnsignedInt(buffer[start_index + 3]) & 0x00000001) << 14)  
                               | (UtilMethod.toUnsignedInt(buffer[start_index + 2]) << 6)  | (UtilMethod.toUnsignedInt(buffer[start_index + 1]) >> 2)));
			
			pointData.setY((((UtilMethod.toUnsignedInt(buffer[start_index + 3]) & 0x000000fe) >> 1)  
					| (UtilMethod.toUnsignedInt(buffer[start_index + 4]) << 7))) ;
			
			
			pointData.setPress(UtilMethod.toUnsignedInt(buffer[start_index]));
			// The low two bits of byte 1 are a stroke counter, below the bits X uses (hence the >>
			// 2). A point starts a stroke when the counter differs from the last one or the page
			// has just changed.
			stroke_count  = (buffer[start_index + 1] & 0x03);
			pointData.setStroke_start(!((stroke_count == __stroke_count) && !__page_changed));
			DebugUtil.showError("##%%%%%", "##%%%%% " + ((buffer[start_index + 1] & 0x03)));
			__stroke_count =  (buffer[start_index + 1] & 0x03);
			__page_changed = false;
		} else if ((pointData.getPress() >= Constants.FUNC_PAPER_TYPE_MIN) && (pointData.getPress() <= Constants.FUNC_PAPER_TYPE_MAX)) {  			
        	__paper_type = pointData.getPress();
        	// Bytes 1 to 4 form the low 32 bits of the page number, with byte 1 least significant;
        	// for example, 0x05, 0, 0, 0 gives 5.
        	long page_temp =  (((long)buffer[start_index + 4] & 0xff) << 24| ((long)buffer[start_index + 3] & 0xff) << 16 | ((long)buffer[start_index + 2] & 0xff) << 8 | ((long)buffer[start_index + 1] & 0xff) << 0);

        	__page_changed = true;

        	// Only the low half is compared, so a repeated page-number record leaves
        	// __page_changed false.
        	if ((__page_no & 0x00000000ffffffffL) != page_temp ) {
        		__page_no = page_temp;
        		__page_changed = true;
			} else {
				__page_changed = false;
			}
        	// A value of -1 never equals a 2-bit counter, so the next pen point starts a stroke.
        	__stroke_count = -1;
		} else if ((Constants.FUNC_PAGE_NUM_HIGH_32BITS) == pointData.getPress()) { 			
			long page_temp =  (((long)buffer[start_index + 4] & 0xff) << 24| ((long)buffer[start_index + 3] & 0xff) << 16 | ((long)buffer[start_index + 2] & 0xff) << 8 | ((long)buffer[start_index + 1] & 0xff) << 0);
			// Replaces the upper 32 bits. If the low half has just changed, the merge happens
			// unconditionally. Otherwise the page is flagged as changed only when the upper half
			// differs.
			page_temp = page_temp << 32;
        	if (__page_changed) {
			__page_no &= 0x00000000ffffffffL; 
			__page_no |= page_temp;
        	}
        	else
        	{
        		if(page_temp != (__page_no & 0xffffffff00000000L))
        		{
        			__page_no &= 0x00000000ffffffffL; 
        			__page_no |= page_temp;
        			__page_changed = true;
        		}
        		else
        		__page_changed = false;
        	}
        	__stroke_count = -1;
		} else if (Constants.FUNC_TIME_STAMEP == pointData.getPress()){
			// Subtracts 8*60*60 = 28800 seconds from the value built from bytes 1 to 4, which are
			// passed with byte 4 first.
			pointData.setTime_stamp(UtilMethod.fourByteToInt(buffer[start_index + 4], buffer[start_index + 3], buffer[start_index + 2], buffer[start_index+1]) - 8*60*60);
			Log.d("__timestamp_2 ", "__timestamp_2iiii " + pointData.getTime_stamp());
			__page_changed = false;
		}
		
		// Every record, including the control records, carries the paper type and page number that
		// are current after decoding it.
		pointData.setPaper_type(__paper_type);
		pointData.setPage_no(__page_no);
		return pointData;
	}
}
