/*
 * Stores one page of a note as a DBFlow row and gathers the static queries and updates that read
 * and change those rows. Pages link to their note through biji_id, and a page number is the pair
 * of pagetype and pageno. The fields status and pagestatus together mark which copy of a page
 * number is the active one. insertdata creates rows as active (status 0, pagestatus 1), and the
 * lock and unlock methods change these flags in bulk. The two-argument selectOneBypageno finds
 * only active rows, and lockPage and unlockPage also clear BijiManager's current page when it
 * stops matching the active row.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.db.AppDatabase;
import com.dalrilor.bibinotes.iface.BijiPageInterface;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.List;

@Table(database = AppDatabase.class)
public class BijiPage extends BaseModel {

    @PrimaryKey// 是否是主键
    int id;
    int biji_id;
    String imageurl;

    String bgfileurl;//背景文件url
    String updatetime;
    String createtime;//创建时间
    boolean ishaveuse;//是否有内容创作过
    String list_mark;//算法标识
    String fileurl;//笔记文件url
    long pageno;//笔记页码
    String pagenol;//笔记页码
    /**
     * Set to 0 by insertdata and by unlockBiji for the chosen note, and to 1 by lockBiji; only
     * rows holding 0 are found by the two-argument selectOneBypageno.
     */
    int status;//笔记锁定状态

    /**
     * Rows holding 1 are returned by selectAllUpdatePage; insertdata does not set it.
     */
    int isupdate;//是否有变更
    String md5;
    String url;//原文件链接
    long updatebmptime;
    String dpi;


    /**
     * 1 marks the active row for a page number and 0 a locked one; insertdata starts it at 1 and
     * every lock path resets it to 0.
     */
    int pagestatus;//页面锁定状态
    int pagetype;//页面类型

    String danliang;
    String width;
    String height;

    public void setPagestatus(int pagestatus) {
        this.pagestatus = pagestatus;
    }

    public int getPagestatus() {
        return pagestatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getBgfileurl() {
        return bgfileurl;
    }

    public void setBgfileurl(String bgfileurl) {
        this.bgfileurl = bgfileurl;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getDpi() {
        return dpi;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    /**
     * Joins type and number with an underscore, so pagetype 2 and pageno 15 give "2_15".
     */
    public String getPno() {
        return getPagetype() + "" + "_" + getPageno();
    }

    public int getIsupdate() {
        return isupdate;
    }

    public long getUpdatebmptime() {
        return updatebmptime;
    }

    public void setUpdatebmptime(long updatebmptime) {
        this.updatebmptime = updatebmptime;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    /**
     * Returns the same int as getIsupdate despite the boolean-style name.
     */
    public int isIsupdate() {
        return isupdate;
    }

    public void setPagetype(int pagetype) {
        this.pagetype = pagetype;
    }

    public int getPagetype() {
        return pagetype;
    }

    public void setPageno(long pageno) {
        this.pageno = pageno;
    }

    public void setPagenol(String pagenol) {
        this.pagenol = pagenol;
    }

    public long getPageno() {
        return pageno;
    }

    public String getPagenol() {
        return pagenol;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBiji_id(int biji_id) {
        this.biji_id = biji_id;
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

    public void setIshaveuse(boolean ishaveuse) {
        this.ishaveuse = ishaveuse;
    }

    public void setList_mark(String list_mark) {
        this.list_mark = list_mark;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public int getId() {
        return id;
    }

    public int getBiji_id() {
        return biji_id;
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

    public boolean isIshaveuse() {
        return ishaveuse;
    }

    public String getList_mark() {
        return list_mark;
    }

    public String getFileurl() {
        return fileurl;
    }

    public String getDanliang() {
        return danliang;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public void setDanliang(String danliang) {
        this.danliang = danliang;
    }

    /**
     * Builds, inserts and returns a new page that starts active (status 0, pagestatus 1); fields
     * not passed in, such as md5, url, dpi, bgfileurl, isupdate and updatebmptime, are not set
     * here.
     */
    public static BijiPage insertdata(int pagetype, int biji_id, String imageurl, String updatetime, String createtime, boolean ishaveuse, String list_mark, String fileurl, long pageno, String pagenol, String danliang, String width, String height) {
        BijiPage bijiPage = new BijiPage();

        bijiPage.setPagetype(pagetype);
        bijiPage.setBiji_id(biji_id);
        bijiPage.setPageno(pageno);
        bijiPage.setPagenol(pagenol);
        bijiPage.setImageurl(imageurl);
        bijiPage.setUpdatetime(updatetime);
        bijiPage.setCreatetime(createtime);
        bijiPage.setIshaveuse(ishaveuse);
        bijiPage.setList_mark(list_mark);
        bijiPage.setFileurl(fileurl);
        bijiPage.setDanliang(danliang);
        bijiPage.setWidth(width);
        bijiPage.setHeight(height);
        bijiPage.setStatus(0);
        bijiPage.setPagestatus(1);
        bijiPage.insert();
        return bijiPage;
    }

    /**
     * Loads every page of every note off the calling thread and hands the list to biInterface; on
     * failure the error is only logged and biInterface is never called, so callers must not wait
     * on it.
     */
    public static void selectAll(final BijiPageInterface biInterface) {
        SQLite.select()
                .from(BijiPage.class)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<BijiPage>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<BijiPage> tResult) {
                        biInterface.callback(tResult);
                    }
                }).error(new Transaction.Error() {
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
                }).execute();
    }

    /**
     * Parses the note id with Util.getIntByStr and returns its pages by ascending pageno; pages of
     * different types with the same number sit next to each other in no set order.
     */
    public static List<BijiPage> selectAllbyBijiid(String biji_id) {

        return SQLite.select()
                .from(BijiPage.class)
                .where(BijiPage_Table.biji_id.eq(Util.getIntByStr(biji_id)))
                .orderBy(BijiPage_Table.pageno, true)
                // 是否有序
                .queryList();

    }

    /**
     * Collects pages marked as changed (isupdate 1) across all notes, by ascending pageno.
     */
    public static List<BijiPage> selectAllUpdatePage() {

        return SQLite.select()
                .from(BijiPage.class)
                .where(BijiPage_Table.isupdate.eq(1))
                .orderBy(BijiPage_Table.pageno, true)
                // 是否有序
                .queryList();

    }

    /**
     * Counts distinct page numbers rather than rows, so a note with pages (type 0, no 1), (type 1,
     * no 1) and (type 0, no 2) yields 2; the ordering has no effect on the count.
     */
    public static long countAllbyBijiid(String biji_id) {
        return SQLite.selectCountOf(BijiPage_Table.pageno.distinct())
                .from(BijiPage.class)
                .where(BijiPage_Table.biji_id.eq(Util.getIntByStr(biji_id)))
                .orderBy(BijiPage_Table.pageno, true)
                // 是否有序
                .count();

    }

    /**
     * Same async flow as the no-argument selectAll, limited to one note and sorted by ascending
     * pageno.
     */
    public static void selectAll(int biji_id, final BijiPageInterface biInterface) {
        SQLite.select()
                .from(BijiPage.class)
                .where(BijiPage_Table.biji_id.eq(biji_id))
                .orderBy(BijiPage_Table.pageno, true)
                // 是否有序
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<BijiPage>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<BijiPage> tResult) {
                        biInterface.callback(tResult);
                    }
                }).error(new Transaction.Error() {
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
                }).execute();
    }

    /**
     * Returns null when no row has the parsed id.
     */
    public static BijiPage selectOne(String id) {

        return SQLite.select()
                .from(BijiPage.class)
                .where(BijiPage_Table.id.eq(Util.getIntByStr(id)))
                .querySingle();
    }

    /**
     * Finds the active copy of a page number: only rows with status 0 and pagestatus 1 qualify. If
     * several qualify, the first by pagenol wins, compared as text so "10" sorts before "2".
     * Returns null if none qualify.
     */
    public static BijiPage selectOneBypageno(long page_no, int pagetype) {

        return SQLite.select()
                .from(BijiPage.class)
                .where(BijiPage_Table.pagetype.eq(pagetype))
                .and(BijiPage_Table.status.eq(0))
                .and(BijiPage_Table.pageno.eq(page_no))
                .and(BijiPage_Table.pagestatus.eq(1))
                .orderBy(BijiPage_Table.pagenol, true)
                .querySingle();
    }

    /**
     * Unlike the two-argument form, this ignores status and pagestatus and narrows the search to
     * one note instead.
     */
    public static BijiPage selectOneBypageno(long page_no, int pagetype, int bijiid) {

        return SQLite.select()
                .from(BijiPage.class)
                .where(BijiPage_Table.pagetype.eq(pagetype))
                .and(BijiPage_Table.biji_id.eq(bijiid))
                .and(BijiPage_Table.pageno.eq(page_no))
                .orderBy(BijiPage_Table.pagenol, true)
                .querySingle();
    }


    /**
     * Returns true whether or not any row was removed.
     */
    public static boolean deleteAllbiji(int biji_id) {
        SQLite.delete()
                .from(BijiPage.class)
                .where(BijiPage_Table.biji_id.eq(Util.getIntByStr(biji_id)))
                .execute();
        DebugUtil.showInfo("unlockBiji ", " unlockBiji deleteAllbiji " + biji_id);
        return true;
    }

    /**
     * Locks every page of the note on both flags, so the two-argument selectOneBypageno can find
     * none of them.
     */
    public static void lockBiji(int biji_id) {

        SQLite.update(BijiPage.class)
                .set(BijiPage_Table.status.eq(1), BijiPage_Table.pagestatus.eq(0))
                .where(BijiPage_Table.biji_id.eq(biji_id))
                .execute();
        DebugUtil.showInfo("unlockBiji ", " unlockBiji " + biji_id);

    }

    /**
     * Makes biji_id the owner of the given page number: first every row with that pageno and
     * pagetype, in any note, is locked, then all pages of biji_id are unlocked.
     */
    public static void unlockBiji(int biji_id, long pageno, int pagetype) {
        SQLite.update(BijiPage.class)
                .set(BijiPage_Table.status.eq(1), BijiPage_Table.pagestatus.eq(0))
                .where(BijiPage_Table.pageno.eq(pageno))
                .and(BijiPage_Table.pagetype.eq(pagetype))
                .execute();

        // Must run after the first update; if the order were reversed, the note's own row for that
        // page number would end up locked. For example, if notes 5 and 7 each have a type 1 page
        // 3, unlockBiji(7, 3, 1) leaves note 5's copy locked and all of note 7 active.
        SQLite.update(BijiPage.class)
                .set(BijiPage_Table.status.eq(0), BijiPage_Table.pagestatus.eq(1))
                .where(BijiPage_Table.biji_id.eq(biji_id))
                .execute();
        DebugUtil.showInfo("unlockBiji ", " unlockBiji " + biji_id + "  " + pageno + "  " + pagetype);

    }



    /**
     * Runs in one database transaction; only pagestatus changes, and status is left as it is.
     */
    public static void lockPage(final int page_id) {
        FlowManager.getDatabase(AppDatabase.class)
                .executeTransaction(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        SQLite.update(BijiPage.class)
                                .set(BijiPage_Table.pagestatus.eq(0))
                                .where(BijiPage_Table.id.eq(page_id))
                                .execute();
                        DebugUtil.showInfo("lockPage ", " lockPage " + page_id);
                        // Drops BijiManager's current page when it is the row just locked, so the
                        // held page does not point at a locked row.
                        if(null != BijiManager.getCurrent_bijipage()&&
                                BijiManager.getCurrent_bijipage().getId() == page_id){
                            BijiManager.setCurrent_bijipage(null);
                        }
                    }
                });
    }

    /**
     * Activates one page row over all others sharing its pageno and pagetype, changing pagestatus
     * only; status must already be 0 for the two-argument selectOneBypageno to find it.
     */
    public static void unlockPage(final int page_id, final long pageno, final int pagetype) {

        FlowManager.getDatabase(AppDatabase.class)
                .executeTransaction(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        // Clearing every copy first and then setting page_id leaves one row with
                        // pagestatus 1 for this page number, provided page_id has that pageno and
                        // pagetype.
                        SQLite.update(BijiPage.class)
                                .set(BijiPage_Table.pagestatus.eq(0))
                                .where(BijiPage_Table.pageno.eq(pageno))
                                .and(BijiPage_Table.pagetype.eq(pagetype))
                                .execute();

                        SQLite.update(BijiPage.class)
                                .set(BijiPage_Table.pagestatus.eq(1))
                                .where(BijiPage_Table.id.eq(page_id))
                                .execute();
                        // Unlike lockPage, this drops the current page when it is any other row,
                        // since the active row has changed.
                        if(null != BijiManager.getCurrent_bijipage()&&
                                BijiManager.getCurrent_bijipage().getId() != page_id){
                            BijiManager.setCurrent_bijipage(null);
                        }
                        DebugUtil.showInfo("unlockBiji ", " unlockBiji " + page_id + "  " + pageno + "  " + pagetype);

                    }
                });


    }



}
