/*
 * Stores titled, colored marks in the `Mark` table and provides creation, lookup by id, and
 * asynchronous listing of either every mark or only those whose title contains a search text.
 * insertdata builds a new Mark with both timestamps set to now and saves it. Both selectAll
 * overloads deliver their results through a MarkInterface callback and only log failures.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.MarkInterface;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.Date;
import java.util.List;

/**
 * Row model whose package-private fields Mark_Table reads and writes directly.
 */
public class Mark extends BaseModel {
    /**
     * 0 until saved; the table assigns the value on insert.
     */
    int id;
    String title;
    /**
     * Stored in the INTEGER color column.
     */
    int color;
    String createtime;
    String updatetime;

    public String getCreatetime() {
        return createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    //插入数据
    public static Mark insertdata(String title, int color) {
        Mark u = new Mark();
        u.setColor(color);
        u.setTitle(title);
        u.setCreatetime(DateUtil.getDateString(new Date()));
        u.setUpdatetime(DateUtil.getDateString(new Date()));
        // A fresh Mark has id 0, so Mark_Table.exists reports it as absent and save inserts it;
        // after the insert, u carries the assigned id.
        u.save();
        return u;
    }

    //根据id获取单个数据
    public static Mark selectOne(int id) {
        // Returns null when no mark has the id.
        return SQLite.select()
                .from(Mark.class)
                .where(Mark_Table.id.eq(Util.getIntByStr(id)))
                .querySingle();
    }
    public static void selectAll(final MarkInterface callback, String text) {
        SQLite.select()
                .from(Mark.class)
                .where(Mark_Table.title.like("%" + text + "%"))
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Mark>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Mark> tResult) {
                        callback.callback(tResult);
                    }
                })
                .error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        // On error the callback is never called, so the caller gets no result at
                        // all.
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
     * Unfiltered variant that returns every mark through the same callback path.
     */
    public static void selectAll(final MarkInterface callback) {
        SQLite.select()
                .from(Mark.class)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Mark>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Mark> tResult) {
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
                }).execute();
    }
}
