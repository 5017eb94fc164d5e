/*
 * Persists one device record through DBFlow, with each field mapped to a column of the Zpen table
 * by Zpen_Table. insertdata builds a fresh record from its arguments and inserts it. selectAll
 * reads every row on a background transaction and hands the list to a ZpenInterface callback.
 * selectOne looks up a row by its mac value on the calling thread, and getxinPhone returns phone
 * with its middle digits masked.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.iface.ZpenInterface;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.List;

public class Zpen extends BaseModel {
	/**
	 * Auto-increment primary key: Zpen_Table writes the generated value back after an insert and
	 * treats 0 or less as a row not yet stored.
	 */
	int id;
	String name;
	String xinghao;
	String mac;
	String createtime;
	String pow;
	String space;
	boolean isopenupload;
	String phone;
	String remainingprocess;
	String deviceversion;
    int status;
	String protocalversion;
	
	


	public String getProtocalversion() {
		return protocalversion;
	}

	public void setProtocalversion(String protocalversion) {
		this.protocalversion = protocalversion;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getDeviceversion() {
		return deviceversion;
	}

	public void setDeviceversion(String deviceversion) {
		this.deviceversion = deviceversion;
	}

	public void setRemainingprocess(String remainingprocess) {
		this.remainingprocess = remainingprocess;
	}

	public boolean isIsopenupload() {
		return isopenupload;
	}

	public String getRemainingprocess() {
		return remainingprocess;
	}

	public void setXinghao(String xinghao) {
		this.xinghao = xinghao;
	}

	public String getXinghao() {
		return xinghao;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setPow(String pow) {
		this.pow = pow;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public void setIsopenupload(boolean isopenupload) {
		this.isopenupload = isopenupload;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getPow() {
		return pow;
	}

	public String getSpace() {
		return space;
	}

	public boolean getIsopenupload() {
		return isopenupload;
	}

	public String getPhone() {
		return phone;
	}
	/**
	 * Keeps indexes 0 to 2 and everything from index 9 on, putting five asterisks in place of the
	 * six characters at 3 to 8. For example, abcdefghijk becomes abc*****jk. A phone of 9
	 * characters or fewer gives an empty string, and a null phone throws NullPointerException.
	 */
	public String getxinPhone(){
		String x="";
		if(phone.length()>9){
			x=phone.substring(0, 3)+"*****"+phone.substring(9);
		}
		return x;
	}
    
	/**
	 * Builds a new Zpen rather than filling this one, so the receiver is left unchanged. status is
	 * set to 0, remainingprocess, deviceversion and protocalversion stay null, and insert() lets
	 * the database assign id.
	 */
	public void insertdata(String zpenname,String xinghao,String mac,String creattime,String pow,String space,boolean isooenupload,String phone){
		Zpen zpen=new Zpen();
		zpen.setName(zpenname);
		zpen.setXinghao(xinghao);
		zpen.setMac(mac);
		zpen.setIsopenupload(isooenupload);
		zpen.setPhone(phone);
		zpen.setPow(pow);	
		zpen.setSpace(space);
		zpen.setCreatetime(creattime);
		zpen.setStatus(0);
		zpen.insert();
	}
	
	/**
	 * Returns at once, before any rows are read; the callback later receives the whole result
	 * list.
	 */
	public static void  selectAll(final ZpenInterface zpeninter){
				
        SQLite.select().from(Zpen.class).async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Zpen>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction,
                                                  List<Zpen> tResult) {
                    	zpeninter.callback(tResult);
                    }
                }).error(new Transaction.Error() {
            @Override
            public void onError(Transaction transaction, Throwable error) {
                // A failed query is only logged here and nothing is reported to zpeninter.
                DebugUtil.showInfo("zhh_db_sync","SyncList--error---"+error.getMessage());
            }
        }).success(new Transaction.Success() {
            @Override
            public void onSuccess(Transaction transaction) {
                DebugUtil.showInfo("zhh_db_sync","SyncList---success--");
            }
        }).execute();
		
	}
	
	/**
	 * Runs synchronously; querySingle yields null when no row has this mac, and if several rows
	 * share it only one is returned.
	 */
	public static Zpen selectOne(String mac){
		Zpen zpen=SQLite.select().from(Zpen.class).where(Zpen_Table.mac.eq(mac)).querySingle();
		return zpen;
	}
}
