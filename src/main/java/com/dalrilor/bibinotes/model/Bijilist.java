/*
 * Stores page-format rows through DBFlow's BaseModel and offers static helpers around them. Each
 * row holds a page type number, a start and end row range, width, height, a pagedanliang string, a
 * page count and a type name. insertdata builds one row from string arguments and inserts it, and
 * initData uses it to seed the table once, keyed off getCount. The select helpers read rows back:
 * selectAll asynchronously through a callback, the others synchronously by id or pagetype.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.BijilistInterface;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.List;

public class Bijilist extends BaseModel {
    /**
     * Stays 0 for rows built by insertdata, which never sets it.
     */
    int id;
    /**
     * Held as long because seed values such as 2224455248 exceed Integer.MAX_VALUE (2147483647);
     * pagecount is long for the same reason.
     */
    long start_row;
    long end_row;
    String width;
    String height;
    String pagedanliang;
    int pagetype;
    String pagebgurl;
    long pagecount;
    String typename;

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTypename() {
        return typename;
    }

    public void setPagecount(long pagecount) {
        this.pagecount = pagecount;
    }

    public long getPagecount() {
        return pagecount;
    }

    public void setPagebgurl(String pagebgurl) {
        this.pagebgurl = pagebgurl;
    }

    public void setPagetype(int pagetype) {
        this.pagetype = pagetype;
    }

    public int getPagetype() {
        return pagetype;
    }

    public String getPagebgurl() {
        return pagebgurl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStart_row() {
        return start_row;
    }

    public long getEnd_row() {
        return end_row;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setPagedanliang(String pagedanliang) {
        this.pagedanliang = pagedanliang;
    }

    public int getId() {
        return id;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public void setStart_row(long start_row) {
        this.start_row=start_row;
    }

    public void setEnd_row(long end_row) {
        this.end_row=end_row;
    }

    public String getPagedanliang() {
        return pagedanliang;
    }

    /**
     * pagetype is the only int argument; start, end and pagecount arrive as strings and go through
     * Util.getLongByStr. Width, height and pagedanliang are kept as strings, so a value such as
     * 215.9 is stored as written. pagebgurl is never set here and stays null, and insert() writes
     * the row synchronously.
     */
    public static void insertdata(
            int pagetype
            ,String start,String end
            ,String width
            ,String height
            ,String pagedanliang
            ,String pagecount
            ,String typename
    ) {
        Bijilist data=new Bijilist();
        data.setPagetype(pagetype);
        data.setWidth(width);
        data.setHeight(height);
        data.setEnd_row(Util.getLongByStr(end));
        data.setStart_row(Util.getLongByStr(start));
        data.setPagedanliang(pagedanliang);
        data.setPagecount(Util.getLongByStr(pagecount));
        data.setTypename(typename);
        data.insert();
    }

    public static void selectAll(final BijilistInterface callback) {
        // callback.callback receives the query's result list; failures and success are only logged
        // through DebugUtil.
        SQLite.select().from(Bijilist.class).async().queryListResultCallback(new QueryTransaction.QueryResultListCallback<Bijilist>() {

            @Override
            public void onListQueryResult(QueryTransaction transaction, List<Bijilist> tResult) {
                callback.callback(tResult);
            }

        }).error(new Transaction.Error() {
            @Override
            public void onError(Transaction transaction, Throwable error) {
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
     * The id text is converted with Util.getIntByStr; querySingle returns the first matching row,
     * or null when none matches.
     */
    public static Bijilist selectOne(String id){
        return SQLite.select()
                .from(Bijilist.class).where(Bijilist_Table.id.eq(Util.getIntByStr(id))).querySingle();
    }
    /**
     * Same query as selectbypage: the first row whose pagetype equals page, or null.
     */
    public static Bijilist selectOnebypage(int page){
        return SQLite.select()
                .from(Bijilist.class).where(Bijilist_Table.pagetype.eq(page)).querySingle();
    }
    public static Bijilist selectbypage(int page){
        return SQLite.select()
                .from(Bijilist.class).where(Bijilist_Table.pagetype.eq(page)).querySingle();
    }


    /**
     * Runs a synchronous SELECT COUNT over the whole table.
     */
    public static long getCount() {
        return SQLite.selectCountOf().from(Bijilist.class).count();
    }


    public static void initData(){
        // An empty table gets 27 seed rows, pagetype 0 through 26, and each row's start is one
        // past the previous end (2224455248 then 2224455249). The last two rows are the exception
        // and share the same range and page count.
        if(Bijilist.getCount()<=0) {
            Bijilist.insertdata(0,"0","2224455248","210","297","0.01","308783303943","A4");
            Bijilist.insertdata(1,"2224455249","2281984067","297","210","0.01","7985667078","A4");
            Bijilist.insertdata(2,"2281984068","2320336406","148","210","0.01","10659726918","A5");
            Bijilist.insertdata(3,"2320336407","2324171534","210","148","0.01","1065946684","A5");
            Bijilist.insertdata(4,"2324171535","2397041464","420","297","0.01","5061676620","A3");
            Bijilist.insertdata(5,"2397041465","2416217396","297","420","0.01","1331993304","A3");
            Bijilist.insertdata(6,"2416217397","2420051640","420","594","0.01","133166748","A2");
            Bijilist.insertdata(7,"2420051641","2531274096","176","250","0.01","21880873536","B5");
            Bijilist.insertdata(8,"2531274097","2535109096","250","176","0.01","754462500","B5");
            Bijilist.insertdata(9,"2535109097","2542779318","250","353","0.01","752314200","B4");
            Bijilist.insertdata(10,"2542779319","2619484562","353","250","0.01","7523445468","B4");
            Bijilist.insertdata(11,"2619484563","2811247605","570","420","0.01","6937001039","大度4开");
            Bijilist.insertdata(12,"2811247606","2964658321","420","285","0.01","11099137764","大度8开");
            Bijilist.insertdata(13,"2964658322","3118068625","370","260","0.01","13816315751","正度8开");
            Bijilist.insertdata(14,"3118068626","3252302791","210","285","0.01","19407996597","大度16开");
            Bijilist.insertdata(15,"3252302792","3329008090","285","210","0.01","11090276934","大度16开");
            Bijilist.insertdata(16,"3329008091","3444066010","185","260","0.01","20705631520","正度16开");
            Bijilist.insertdata(17,"3444066011","3501594547","260","185","0.01","10352717727","正度16开");
            Bijilist.insertdata(18,"3501594548","3578299907","170","230","0.01","16987642794","特度正16开");
            Bijilist.insertdata(19,"3578299908","3616652265","130","185","0.01","13803693750","正度32开");
            Bijilist.insertdata(20,"3616652266","3620487273","185","130","0.01","1380283296","正度32开");
            Bijilist.insertdata(21,"3620487274","3658839571","115","170","0.01","16987470448","特度32开");
            Bijilist.insertdata(22,"3658839572","3662674771","170","115","0.01","1698734160","特度32开");
            Bijilist.insertdata(23,"3662674772","3701027371","215.9","279.4","0.01","5508595560","书信");
            Bijilist.insertdata(24,"3701027372","3739379671","215.9","355.6","0.01","4328148370","法律专用纸");
            Bijilist.insertdata(25,"3739379672","3741296906","130","185","0.01","690046875","便利贴");
            Bijilist.insertdata(26,"3739379672","3741296906","1300","1300","0.01","690046875","BigBoard");
        }
        else if(Bijilist.getCount()==26){
            Bijilist.insertdata(26,"3739379672","3741296906","1300","1300","0.01","690046875","BigBoard");

        }
    }
}
