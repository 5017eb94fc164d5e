/*
 * Holds one row of the BookType table, which ties a pagetype string and an inclusive page range
 * from pagestart to pageend to an integer type. It also offers two static lookups over the table.
 * The fields are package-private so that BookType_Table, in the same package, can read and write
 * them directly when binding and loading. selectAll runs asynchronously and hands the whole list
 * to a callback, while selectOnebypage queries synchronously on the calling thread.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.iface.BijiTypeInterface;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.List;

/**
 * 数据库操作类
 * 笔记类型表
 */
public class BookType extends BaseModel {
    int id;
    String pagetype;
    long pagestart;
    long pageend;
    int type;

    public int getId(){
        return this.id;
    }

    public String getPagetype(){
        return this.pagetype;
    }

    public long getPagestart(){
        return this.pagestart;
    }
    public long getPageend(){
        return this.pageend;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }

    public void setPagestart(long pagestart) {
        this.pagestart = pagestart;
    }

    public void setPageend(long pageend) {
        this.pageend = pageend;
    }


    /**
     * Loads every row through a DBFlow async transaction and passes the result list to callback.
     * The error and success listeners only log and do not call callback.
     */
    public static void selectAll(final BijiTypeInterface callback){
        SQLite.select().from(BookType.class).async().queryListResultCallback(new QueryTransaction.QueryResultListCallback<BookType>() {
            @Override
            public void onListQueryResult(QueryTransaction transaction, List<BookType> tResult) {
                callback.callback(tResult);
            }
        }).error(new Transaction.Error() {
            @Override
            public void onError(Transaction transaction, Throwable error) {
                DebugUtil.showInfo("zhh_db_sync", "SyncList--error---" + error.getMessage());
            }
        }).success(new Transaction.Success() {
            @Override
            public void onSuccess(Transaction transaction) {
                DebugUtil.showInfo("zhh_db_sync", "SyncList---success--");
            }
        }).execute();
    }


    /**
     * Finds a row whose pagetype equals the argument and whose range contains page, with both
     * bounds inclusive: a row with pagestart 100 and pageend 199 matches both page 100 and page
     * 199. querySingle yields one row, or null when none matches.
     */
    public static BookType selectOnebypage(long page,String pagetype) {
        return SQLite.select().from(BookType.class).where(BookType_Table.pagetype.eq(pagetype)).and(BookType_Table.pageend.greaterThanOrEq(page)).and(BookType_Table.pagestart.lessThanOrEq(page)).querySingle();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
