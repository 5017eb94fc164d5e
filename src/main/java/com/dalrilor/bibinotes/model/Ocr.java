/*
 * Stores OCR text results as rows of the Ocr table through DBFlow and offers static helpers to
 * write and query them. insertdata fills a fresh instance, stamps createtime and updatetime with
 * the current time as "yyyy-MM-dd HH:mm:ss" strings and inserts it on the calling thread;
 * selectOne reads one row by id. selectAll and selectByConndition run asynchronously and hand the
 * resulting list to an OcrInterface callback, newest updatetime first. The fields are
 * package-private because the Ocr_Table adapter reads and writes them directly when it binds
 * statements and loads cursor rows.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.OcrInterface;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.Date;
import java.util.List;

public class Ocr extends BaseModel {
    /**
     * Row key assigned by SQLite autoincrement; it stays 0 until the row is inserted, and
     * Ocr_Table.exists treats 0 as not saved.
     */
    int id;
    int pagetype;
    /**
     * Matched by selectAll and used as the grouping key in selectByConndition.
     */
    String pageid;
    long pageno;
    String imageurl;
    /**
     * Ordering by this string gives time order because the fixed-width "yyyy-MM-dd HH:mm:ss"
     * format sorts lexically the same way it sorts in time.
     */
    String updatetime;
    String createtime;
    /**
     * Recognized text; selectByConndition searches for substrings in this column.
     */
    String words_result;
    int status;
    String bijiid;

    public void setBijiid(String bijiid){
        this.bijiid=bijiid;
    }
    public String getBijiid(){
        return  bijiid;
    }
    public int getId() {
        return id;
    }
    public int getPagetype() {
        return pagetype;
    }
    public String getPageid() {
        return pageid;
    }
    public long getPageno() {
        return pageno;
    }
    public String getImageurl() {
        return imageurl;
    }
    public String getUpdatetime() {
        return updatetime;
    }
    public String getCreatetime() {
        return createtime;
    }
    public String getWords_result() {
        return words_result;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setPagetype(int pagetype) {
        this.pagetype = pagetype;
    }
    public void setPageid(String pageid) {
        this.pageid = pageid;
    }
    public void setPageno(long pageno) {
        this.pageno = pageno;
    }
    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    public void setWords_result(String words_result) {
        this.words_result = words_result;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public static  Ocr insertdata(int pagetype,String pagedid,long pageno,String imageurl,String words_result,String bijiid){
        Ocr ocr=new Ocr();
        ocr.setPagetype(pagetype);
        ocr.setPageid(pagedid);
        ocr.setPageno(pageno);
        ocr.setImageurl(imageurl);
        // The two timestamps come from separate Date objects, so they can differ by a second if
        // the clock ticks between the calls.
        ocr.setUpdatetime(DateUtil.getDateString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        ocr.setCreatetime(DateUtil.getDateString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        ocr.setWords_result(words_result);
        // New rows start with status 0, and nothing in this class changes it afterwards.
        ocr.setStatus(0);
        ocr.setBijiid(bijiid);
        // insert() runs synchronously, and the adapter's auto-increment saver writes the generated
        // row id back into ocr.id through updateAutoIncrement, so the returned object carries it.
        ocr.insert();
        return ocr;
    }

    public static  Ocr selectOne(int id){
        // querySingle returns null when no row has this id.
        Ocr ocr = SQLite.select().from(Ocr.class).where(Ocr_Table.id.eq(Util.getIntByStr(id))).querySingle();
        return  ocr;
    }
    public static  void selectAll(OcrInterface callback,String pageid) {

        // pageid is used as a LIKE pattern with no added wildcards, so it matches whole values,
        // but any % or _ inside it acts as a wildcard and SQLite's LIKE ignores ASCII case.
        SQLite.select().from(Ocr.class)
                .where(Ocr_Table.pageid.like(pageid))
                .orderBy(Ocr_Table.updatetime, false)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Ocr>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Ocr> tResult) {
                        // The whole result list is delivered at once, after the query finishes
                        // rather than before selectAll returns.
                        callback.callback(tResult);
                    }
                })
                .error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        // Failures are only logged here; this handler passes nothing to callback,
                        // so the caller gets no signal.
                        DebugUtil.showInfo("zhh_db_sync", "SyncList--error---" + error.getMessage());
                    }
                })
                .success(new Transaction.Success() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        DebugUtil.showInfo("zhh_db_sync", "SyncList---success--");
                    }
                })
                .execute();

    }

    public static  void selectByConndition(OcrInterface callback,String condition) {

        // The condition is wrapped in %, so any row whose words_result contains it matches.
        // Grouping by pageid then leaves one row per page among the matches; SQLite takes that
        // row's other columns from an arbitrary member of the group, and the descending updatetime
        // order applies to those representative rows.
        SQLite.select().from(Ocr.class)
                .where(Ocr_Table.words_result.like("%"+condition+"%"))
                .orderBy(Ocr_Table.updatetime, false)
                .groupBy(Ocr_Table.pageid)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Ocr>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Ocr> tResult) {
                        callback.callback(tResult);
                    }
                })
                .error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        DebugUtil.showInfo("zhh_db_sync", "SyncList--error---" + error.getMessage());
                    }
                })
                .success(new Transaction.Success() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        DebugUtil.showInfo("zhh_db_sync", "SyncList---success--");
                    }
                })
                .execute();

    }
}
