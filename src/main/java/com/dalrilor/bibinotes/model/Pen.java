/*
 * Stores one pen per database row and wraps the queries used to record and list pens. Fields are
 * package-private so the Pen_Table adapter in the same package reads and writes them directly when
 * binding statements and loading cursors. insertOrUpdateData is the write path for a connecting
 * pen: it looks the pen up by exact MAC, then either inserts a new row with a generated name or
 * refreshes the phone and timestamps of the existing one. The list queries sort by connecttime as
 * text, which matches time order because insertdata and insertOrUpdateData both format it as
 * yyyy-MM-dd HH:mm:ss.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.PenInterface;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.Date;
import java.util.List;

public class Pen extends BaseModel {
    /**
     * Auto-increment primary key; it stays 0 until an insert writes the generated key back through
     * Pen_Table.updateAutoIncrement, and Pen_Table.exists treats 0 as not yet stored.
     */
    int id;
    String name;
    String xinghao;
    String mac;
    String createtime;
    String updatetime;
    /**
     * Both writers in this class store the zero-padded yyyy-MM-dd HH:mm:ss form, so comparing the
     * text gives the same order as comparing the times.
     */
    String connecttime;
    String pow;
    String space;
    boolean isopenupload;
    String phone;
    String remainingprocess;
    String deviceversion;
    /**
     * Only insertdata sets it, to 0; rows inserted by insertOrUpdateData keep the int default,
     * which is also 0.
     */
    int status;
    String protocalversion;
    String newstFirmware;
    String newstFirmwarefileurl;

    public String getConnecttime() {
        return connecttime;
    }

    public void setConnecttime(String connecttime) {
        this.connecttime = connecttime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getNewstFirmwarefileurl() {
        return newstFirmwarefileurl;
    }

    public void setNewstFirmwarefileurl(String newstFirmwarefileurl) {
        this.newstFirmwarefileurl = newstFirmwarefileurl;
    }

    public void setNewstFirmware(String newstFirmware) {
        this.newstFirmware = newstFirmware;
    }

    public String getNewstFirmware() {
        return newstFirmware;
    }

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

    public Pen() {
        super();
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
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getMac() {
        return this.mac;
    }

    public String getCreatetime() {
        return this.createtime;
    }

    public String getPow() {
        return this.pow;
    }

    public String getSpace() {
        return this.space;
    }

    public boolean getIsopenupload() {
        return this.isopenupload;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * Masks the stored phone for display; phone must be non-null because length() is called first.
     * More than 9 characters keeps only the text from index 8, e.g. 13812345678 becomes *****678;
     * 4 to 9 characters are kept whole behind the mask, e.g. 12345 becomes *****12345; 3 or fewer
     * give an empty string.
     */
    public String getxinPhone() {
        if (phone.length() > 9) {
            String str = "*****" + phone.substring(8);
            return str;
        } else if (phone.length() > 3) {
            String str = "*****" + phone;
            return str;
        }
        else{
            return "";
         }

    }
    /**
     * Builds and inserts a separate new Pen from the arguments, leaving this instance untouched;
     * updatetime and connecttime both take the current time, status is 0, and the id comes from
     * the database.
     */
    public void insertdata(String name, String xinghao, String mac, String createtime, String pow,
                           String space, boolean isopenupload, String phone){
        Pen pen = new Pen();
        pen.setName(name);
        pen.setXinghao(xinghao);
        pen.setMac(mac);
        pen.setIsopenupload(isopenupload);
        pen.setPhone(phone);
        pen.setPow(pow);
        pen.setSpace(space);
        pen.setCreatetime(createtime);
        pen.setUpdatetime(DateUtil.getDateString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        pen.setConnecttime(DateUtil.getDateString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        pen.setStatus(0);
        pen.insert();
    }

    /**
     * xinghao must be non-null and contain '-', otherwise substring(0, -1) throws; only the text
     * before the last '-' is kept, e.g. ABC-12-X is stored as ABC-12.
     */
    public static void insertOrUpdateData(String mac,String xinghao,String phone){
        Pen pen = Pen.selectOne(mac);
        if(pen==null){
            // The default name is the fixed prefix followed by the row count plus one, so with 3
            // rows stored the new pen gets the suffix 4; after deletions this can repeat a name
            // already in use.
            long id = Pen.countAll();
            Pen pen_w = new Pen();
            pen_w.setName("棒棒笔"+(id+1));
            pen_w.setXinghao(xinghao.substring(0,xinghao.lastIndexOf("-")));
            pen_w.setPow("");
            pen_w.setMac(mac);
            pen_w.setIsopenupload(true);
            pen_w.setPhone(phone);
            // createtime uses DateUtil's default format, not the explicit pattern given to the
            // other two timestamps.
            pen_w.setCreatetime(DateUtil.getDateString(new Date()));
            pen_w.setUpdatetime(DateUtil.getDateString(new Date(),"yyyy-MM-dd HH:mm:ss"));
            pen_w.setConnecttime(DateUtil.getDateString(new Date(),"yyyy-MM-dd HH:mm:ss"));
            pen_w.insert();
        }else{
            pen.setMac(mac);
            pen.setPhone(phone);
            pen.setUpdatetime(DateUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss"));
            pen.setConnecttime(DateUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss"));
            pen.update();
        }
    }


    /**
     * Loads one page of 10 pens, most recently connected first, without blocking the caller: page
     * 0 is rows 0 to 9, page 2 skips 20 rows and returns rows 20 to 29. The callback gets the list
     * on success; on error only a log line is written and the callback is not called.
     */
    public static void selectAll(final PenInterface callback, int pageindex){
        SQLite.select()
                .from(Pen.class)
                .orderBy(Pen_Table.connecttime.desc())
                .offset(pageindex * 10)
                .limit(10)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Pen>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Pen> tResult) {
                        callback.callback(tResult);
                    }
                })
                .error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        DebugUtil.showInfo("zhh_db_sync","SyncList--error---"+error.getMessage());
                    }
                })
                .success(new Transaction.Success() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        DebugUtil.showInfo("zhh_db_sync","SyncList---success--");
                    }
                })
                .execute();
    }

    /**
     * Same query as the paged overload without an offset, so it returns at most the 10 pens with
     * the latest connecttime.
     */
    public static void selectAll(final PenInterface callback){
        SQLite.select()
                .from(Pen.class)
                .orderBy(Pen_Table.connecttime.desc())
                .limit(10)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Pen>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Pen> tResult) {
                        callback.callback(tResult);
                    }
                })
                .error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        DebugUtil.showInfo("zhh_db_sync","SyncList--error---"+error.getMessage());
                    }
                })
                .success(new Transaction.Success() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        DebugUtil.showInfo("zhh_db_sync","SyncList---success--");
                    }
                })
                .execute();
    }

    /**
     * Selects mac alongside MAX(connecttime); SQLite fills a bare column in such a query from the
     * row holding the maximum, so this is the MAC of the most recently connected pen. The loaded
     * Pen carries only that column, its other fields left at cursor defaults. An empty string is
     * returned when no row comes back.
     */
    public static String getLastPenMac() {
       Pen pen =  SQLite.select(Pen_Table.mac, Method.max(Pen_Table.connecttime)).from(Pen.class).querySingle();
       if(pen!=null){
            return Util.getStrbyobj(pen.getMac());
       }
        return "";
    }

    /**
     * Exact MAC match; returns the first matching row, or null when none exists.
     */
    public static Pen selectOne(String mac){
        return SQLite.select().from(Pen.class).where(Pen_Table.mac.eq(mac)).querySingle();
    }

    /**
     * Drops the last three characters and matches anywhere in the stored MAC, e.g.
     * AA:BB:CC:DD:EE:FF searches for %AA:BB:CC:DD:EE%. mac needs at least 3 characters or
     * substring throws; exactly 3 leaves %%, which matches any row. With several matches only one
     * row is returned.
     */
    public static Pen selectLikeMac(String mac){
        mac = mac.substring(0,mac.length()-3);
        return SQLite.select().from(Pen.class).where(Pen_Table.mac.like("%"+mac+"%")).querySingle();
    }

    /**
     * Total number of stored pens, which insertOrUpdateData uses to number default names.
     */
    public static long countAll(){
        return  SQLite.selectCountOf()
                .from(Pen.class).count();
    }
}
