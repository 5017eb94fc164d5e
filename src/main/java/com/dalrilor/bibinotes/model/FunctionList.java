/*
 * Stores one JSON list of function regions per page, keyed by the page_no and page_type pair, and
 * turns it back into FunctionObj values. insertdata looks up the row for a pair through
 * selectOnebypage and then either inserts a new row or overwrites the one it found, so writers
 * should go through it to keep one row per pair. selectFunObjbypage reads the same row and parses
 * each array element into a FunctionObj that carries the page pair. selectAll loads every row
 * asynchronously and hands the list to a callback, and FunctionList_Table does the actual column
 * binding.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.FunctionListInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Row model for the `FunctionList` table; the fields are package-private so FunctionList_Table can
 * read and write them directly when binding statements and loading cursors.
 */
public class FunctionList extends BaseModel {
    /**
     * Auto-increment key: 0 until the row is inserted, after which the adapter writes the assigned
     * value back here.
     */
    int id;

    /**
     * Readers pass this text through StringEscapeUtils.unescapeJava before JSON parsing.
     */
    String functionlist;// json -- {top{x,y},bottom{x,y},type,value}

    String page_type;

    String page_no;

    String createtime;

    String updatetime;

    public void setId(int id) {
        this.id = id;
    }

    public void setFunctionlist(String functionlist) {
        this.functionlist = functionlist;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public void setPage_no(String page_no) {
        this.page_no = page_no;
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

    public String getFunctionlist() {
        return functionlist;
    }

    public String getPage_type() {
        return page_type;
    }

    public String getPage_no() {
        return page_no;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    /**
     * Takes page_no first and page_type second, the reverse of insertdata's argument order.
     * querySingle returns null when no row matches, and a single row when several share the pair.
     */
    public static FunctionList selectOnebypage(String page_no, String page_type) {
        FunctionList item = SQLite.select()
                .from(FunctionList.class)
                .where(FunctionList_Table.page_no.eq(page_no))
                .and(FunctionList_Table.page_type.eq(page_type))
                .querySingle();
        DebugUtil.showInfo("functionAction ", "functionAction selectFunObjbypage " + page_no + "  " + page_type + "  item  " + item);
        return item;
    }

    public static List<FunctionObj> selectFunObjbypage(String page_no, String page_type) {
        List<FunctionObj> list = new ArrayList<>();
        FunctionList item = SQLite.select()
                .from(FunctionList.class)
                .where(FunctionList_Table.page_no.eq(page_no))
                .and(FunctionList_Table.page_type.eq(page_type))
                .querySingle();
        DebugUtil.showInfo("functionAction1 ", "functionAction selectFunObjbypage " + page_no + "  " + page_type + "  item  " + item);
        // With no row for the page, the method returns an empty list rather than null.
        if (item != null) {
            String f = item.getFunctionlist();
            DebugUtil.showInfo("functionAction1 ", "functionAction f " + f);
            JsonParser jsonParser = new JsonParser();
            // Escaped sequences such as \" are turned back into real characters before parsing;
            // text that is not a JSON array makes getAsJsonArray throw.
            JsonArray jarray = jsonParser.parse(StringEscapeUtils.unescapeJava(f)).getAsJsonArray();
            for (int i = 0; i < jarray.size(); i++) {
                // Each element must hold top and bottom objects, because their x and y are read
                // without a check. Example:
                // {"top":{"x":10,"y":20},"bottom":{"x":110,"y":60},"type":1,"value":"a"} becomes
                // FunctionObj(10, 20, 110, 60, 1, "a", page_type, page_no).
                JsonObject topobj = jarray.get(i).getAsJsonObject().getAsJsonObject("top");
                JsonObject bottomobj = jarray.get(i).getAsJsonObject().getAsJsonObject("bottom");
                int type = Util.getJsonToInt(jarray.get(i).getAsJsonObject().get("type"));
                String value = Util.getJsonToStr(jarray.get(i).getAsJsonObject().get("value"));
                int tx = Util.getJsonToInt(topobj.get("x"));
                int ty = Util.getJsonToInt(topobj.get("y"));
                int bx = Util.getJsonToInt(bottomobj.get("x"));
                int by = Util.getJsonToInt(bottomobj.get("y"));
                FunctionObj functionObj = new FunctionObj(tx, ty, bx, by, type, value, page_type, page_no);
                list.add(functionObj);
            }
        }
        return list;
    }

    /**
     * 插入或更新
     */
    public static FunctionList insertdata(String functionlist, String page_type, String page_no) {
        // If a row exists for the pair, it is updated in place and keeps its id; otherwise a new
        // row is inserted and receives its id. The table has no unique index on the pair, so this
        // lookup is what keeps one row per page.
        FunctionList functionList = FunctionList.selectOnebypage(page_no, page_type);
        if (functionList == null) {
            functionList = new FunctionList();
            functionList.setFunctionlist(functionlist);
            functionList.setPage_type(page_type);
            functionList.setPage_no(page_no);
            functionList.setCreatetime(DateUtil.getDateString(new Date()));
            functionList.setUpdatetime(DateUtil.getDateString(new Date()));
            functionList.insert();
        } else {
            functionList.setFunctionlist(functionlist);
            functionList.setPage_type(page_type);
            functionList.setPage_no(page_no);
            functionList.setCreatetime(DateUtil.getDateString(new Date()));
            functionList.setUpdatetime(DateUtil.getDateString(new Date()));
            functionList.update();
        }
        return functionList;
    }

    /**
     * The query runs asynchronously. On success the callback gets the full row list; on error only
     * a log line is written and the callback is never called.
     */
    public static void selectAll(final FunctionListInterface callback) {
        SQLite.select()
                .from(FunctionList.class)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<FunctionList>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<FunctionList> tResult) {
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
