/*
 * Maps the Biji notebook table through DBFlow and holds the static operations on it. Rows are
 * created by insertdata, either directly, through saveBiji, which sizes the page range from a
 * BookType or a Bijilist, or through saveBijiByjson, which reads a JSON object. Lookups are either
 * asynchronous (selectAll) or blocking (selectOne, selectOnebypage). deletebiji, lockBiji and
 * unlockBiji change a notebook together with its BijiPage rows. deletebiji and lockBiji also drop
 * the notebook from BijiManager's current selection when it is the one open there.
 */
package com.dalrilor.bibinotes.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.common.DateUtil;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.FileUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.db.AppDatabase;
import com.dalrilor.bibinotes.iface.BijiInterface;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.Date;
import java.util.List;

/**
 * One notebook row. It covers pages pageno through pageno+pagecount-1, and only status 0 rows are
 * found by selectOnebypage.
 */
@Table(name = "Biji",//表名  
        database = AppDatabase.class)//对应数据库
public class Biji extends BaseModel {
    /**
     * Autoincrement key: leave it unset before insert(), and DBFlow writes the generated id back
     * into the object, which is how insertdata's returned object carries it.
     */
    @PrimaryKey(autoincrement = true )
    @Column(name = "id")
    int id;//id 
    @Column(name = "title")
    String title;//标题  
    @Column(name = "beizhu")
    String beizhu;//备注  
    @Column(name = "pagecount")
    long pagecount; //页码数量
    @Column(name = "pageno")
    long pageno; //页码
    @Column(name = "pageuse")
    String pageuse; //页码可用 1可用
    @Column(name = "width")
    String width;//宽  
    @Column(name = "height")
    String height;//高  
    @Column(name = "createtime")
    String createtime;//创建时间
    @Column(name = "updatetime")
    String updatetime;//更新时间
    @Column(name = "isdelete")
    boolean isdelete;//是否删除
    @Column(name = "imgurl")
    String imgurl;//封面路径
    @Column(name = "pagedanliang")
    String pagedanliang;//当面另外一面页码
    @Column(name = "dirname")
    String dirname;//文件夹名称
    @Column(name = "pagetype")
    int pagetype;//页面编码的系统类型 本码 虚拟码 笔记码 0、1、2
    @Column(name = "status")
    int status;//封页状态 0未封页 1已封页

    /**
     * Added by BijiMigration; neither insertdata overload sets it, so new rows leave it null.
     */
    @Column(name = "lastpageno")
    String lastpageno;//最后一页页码信息

    /**
     * Added by BijiMigration1. saveBiji fills it from the matching BookType's type, or with 0 when
     * no BookType matches.
     */
    @Column(name = "type")
    int type;
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }

    public void setLastpageno(String lastpageno) {
        this.lastpageno = lastpageno;
    }
    public String getLastpageno() {
        return lastpageno;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setPagetype(int pagetype) {
        this.pagetype = pagetype;
    }
    public int getPagetype() {
        return pagetype;
    }
    public String getDirname() {
        return dirname;
    }
    public void setDirname(String dirname) {
        this.dirname = dirname;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }
    public void setPagecount(long pagecount) {
        this.pagecount = pagecount;
    }
    public void setPageno(long pageno) {
        this.pageno = pageno;
    }
    public void setPageuse(String pageuse) {
        this.pageuse = pageuse;
    }
    public void setWidth(String width) {
        this.width = width;
    }
    public void setHeight(String height) {
        this.height = height;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }
    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
    public void setPagedanliang(String pagedanliang) {
        this.pagedanliang = pagedanliang;
    }

    public int getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getBeizhu() {
        return beizhu;
    }
    public long getPagecount() {
        return pagecount;
    }
    public long getPageno() {
        return pageno;
    }
    public String getPageuse() {
        return pageuse;
    }
    public String getWidth() {
        return width;
    }
    public String getHeight() {
        return height;
    }
    public String getCreatetime() {
        return createtime;
    }
    public String getUpdatetime() {
        return updatetime;
    }
    public boolean isIsdelete() {
        return isdelete;
    }
    public String getImgurl() {
        return imgurl;
    }
    public String getPagedanliang() {
        return pagedanliang;
    }

    /**
     * Builds and inserts a row with status 0 (open), so selectOnebypage can find it at once;
     * lastpageno is left null. Returns the inserted object carrying its generated id.
     */
    public static Biji insertdata(int pagetype,String title, String beizhu, long pagecount, long pageno, String pageuse, String width, String height, String createtime, String updatetime, boolean isdelete, String imgurl, String pagedanliang,String dirname,int type) {
        Biji biji=new Biji();
        biji.setPagetype(pagetype);
        biji.setTitle(title);
        biji.setBeizhu(beizhu);
        biji.setPagecount(pagecount);
        biji.setPageno(pageno);
        biji.setPageuse(pageuse);
        biji.setWidth(width);
        biji.setHeight(height);
        biji.setCreatetime(createtime);
        biji.setUpdatetime(updatetime);
        biji.setIsdelete(isdelete);
        biji.setImgurl(imgurl);
        biji.setPagedanliang(pagedanliang);
        biji.setDirname(dirname);
        biji.setStatus(0);
        biji.setType(type);
        biji.insert();
        return biji;
    }

    /**
     * Same as the overload above, except the caller chooses status, for example 1 to insert a row
     * that is already sealed.
     */
    public static Biji insertdata(int pagetype,String title, String beizhu, long pagecount, long pageno, String pageuse, String width, String height, String createtime, String updatetime, boolean isdelete, String imgurl, String pagedanliang,String dirname,int status,int type) {
        Biji biji=new Biji();
        biji.setPagetype(pagetype);
        biji.setTitle(title);
        biji.setBeizhu(beizhu);
        biji.setPagecount(pagecount);
        biji.setPageno(pageno);
        biji.setPageuse(pageuse);
        biji.setWidth(width);
        biji.setHeight(height);
        biji.setCreatetime(createtime);
        biji.setUpdatetime(updatetime);
        biji.setIsdelete(isdelete);
        biji.setImgurl(imgurl);
        biji.setPagedanliang(pagedanliang);
        biji.setDirname(dirname);
        biji.setStatus(status);
        biji.setType(type);
        biji.insert();
        return biji;
    }

    /**
     * 查询所有
     * @param callback
     */
    public static void selectAll(final BijiInterface callback){
        // Runs on DBFlow's async queue, and callback receives the full list only when the query
        // succeeds. On error the callback is never called and the failure is only logged.
        SQLite.select().from(Biji.class).async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Biji>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Biji> tResult) {
                        callback.callback(tResult);
                    }
                }).error(new Transaction.Error() {
            @Override
            public void onError(Transaction transaction, Throwable error) {
                DebugUtil.showInfo("zhh_db_sync", "SyncList--error---"+error.getMessage());
            }
        }).success(new Transaction.Success() {
            @Override
            public void onSuccess(Transaction transaction) {
                DebugUtil.showInfo("zhh_db_sync", "SyncList---success--");
            }
        }).execute();
    }

    /**
     * 查询所有
     * @param callback
     */
    public static void selectAll(final BijiInterface callback,String str){
        // Matches rows whose title, beizhu or createtime contains str; for example, str "05" finds
        // any createtime with 05 in it. Sorting by status ascending lists open notebooks (0)
        // before sealed ones (1). str is not escaped, so a % or _ in it acts as a LIKE wildcard,
        // and a null str becomes the pattern "%null%".
        SQLite.select().from(Biji.class)
                .where(Biji_Table.title.like("%"+str+"%"))
                .or(Biji_Table.beizhu.like("%"+str+"%"))
                .or(Biji_Table.createtime.like("%"+str+"%"))
                .orderBy(Biji_Table.status,true)
                .async()
                .queryListResultCallback(new QueryTransaction.QueryResultListCallback<Biji>() {
                    @Override
                    public void onListQueryResult(QueryTransaction transaction, List<Biji> tResult) {
                        callback.callback(tResult);
                    }
                }).error(new Transaction.Error() {
            @Override
            public void onError(Transaction transaction, Throwable error) {
                DebugUtil.showInfo("zhh_db_sync", "SyncList--error---"+error.getMessage());
            }
        }).success(new Transaction.Success() {
            @Override
            public void onSuccess(Transaction transaction) {
                DebugUtil.showInfo("zhh_db_sync", "SyncList---success--");
            }
        }).execute();
    }

    public static Biji selectOne(String idStr){
        // Blocking query on the calling thread; querySingle gives null when no row has the parsed
        // id.
        Biji biji = SQLite.select().from(Biji.class).where(Biji_Table.id.eq(Util.getIntByStr(idStr))).querySingle();
        return biji;
    }

    /**
     * Both branches run the same query. The range includes its start and excludes its end: pageno 64
     * with pagecount 32 matches pages 64 to 95.
     */
    public static Biji selectOnebypage(long pageno,int pagetype){
        // Because the query has no ordering, querySingle returns whichever row the database yields
        // first when more than one open notebook of this type covers pageno.
        if(pagetype==2) {
            Biji biji = SQLite.select().from(Biji.class)
            .where(Biji_Table.pagetype.eq(pagetype))
            .and(Biji_Table.pageno.lessThanOrEq(pageno))
            .and(Biji_Table.pagecount.plus(Biji_Table.pageno).greaterThan(PropertyFactory.from(pageno)))
            .and(Biji_Table.status.eq(0))
            .querySingle();
            return biji;
        }
        else{
            Biji biji = SQLite.select().from(Biji.class)
            .where(Biji_Table.pagetype.eq(pagetype))
            .and(Biji_Table.pageno.lessThanOrEq(pageno))
            .and(Biji_Table.pagecount.plus(Biji_Table.pageno).greaterThan(PropertyFactory.from(pageno)))
            .and(Biji_Table.status.eq(0))
            .querySingle();
            return biji;
        }
    }

    /**
     * 根据笔记类型添加笔记
     * @param bijilist
     * @param pageno
     */
    public static Biji saveBiji(Context context, Bijilist bijilist, long pageno) {
        // tmpfilename is used twice: as the name passed to saveFengmian and as the new row's
        // dirname, while the value saveFengmian returns becomes imgurl.
        Bitmap bitmap= FileUtil.getImageFromAssetsFile(context,"fengmian/fengmian_1.png");
        String tmpfilename= Util.getRandomStr(10);
        String filename=FileUtil.saveFengmian(context,tmpfilename,bitmap);
        if(bijilist==null) return null;

        // A BookType covering this page, looked up with the pagetype passed as a string, sets the
        // range. Without one, the range comes from the Bijilist or, for pagetype 2, from a 32-page
        // block.
        BookType bookType=BookType.selectOnebypage(pageno,bijilist.getPagetype()+"");
        DebugUtil.showError("saveBiji","saveBiji  bbb  "+bookType+"   "+pageno+"   "+bijilist.getPagetype());
        Biji biji=null;
        if(bookType!=null) {
            int pagestart=(int)bookType.getPagestart();
            int pageend=(int)bookType.getPageend();
            // Both ends are inclusive: pagestart 100 and pageend 131 give pagecount 32, so the row
            // covers pages 100 to 131.
            int pagecount=pageend-pagestart+1;
            DebugUtil.showError("saveBiji","saveBiji  "+pagestart+"  "+pageend+"  "+pagecount+"  Type  "+bookType.getType());
            // Title is empty, beizhu is the type name plus 备注, and type is copied from the
            // BookType.
            biji= insertdata(bijilist.getPagetype(),"",bijilist.getTypename()+"备注",pagecount,pagestart,"1",bijilist.getWidth(),bijilist.getHeight(), DateUtil.getDateString(new Date()),DateUtil.getDateString(new Date()),false,filename,bijilist.getPagedanliang(),tmpfilename,bookType.getType());
        }else{
            if(bijilist.getPagetype()!=2) {
                // With no BookType and a pagetype other than 2, the row starts at page 0, takes
                // its page count from the Bijilist and has type 0.
                biji = insertdata(bijilist.getPagetype(),"", bijilist.getTypename() + "备注", bijilist.getPagecount(), 0, "1", bijilist.getWidth(), bijilist.getHeight(), DateUtil.getDateString(new Date()), DateUtil.getDateString(new Date()), false, filename, bijilist.getPagedanliang(), tmpfilename, 0);
            }else{
                // Rounds pageno down to a multiple of 32 by integer division: pageno 70 gives
                // 70/32 = 2, and 2 times 32 = 64. The new notebook therefore covers pages 64 to
                // 95, and selectOnebypage finds it for any page in that block.
                int newpagestart=((int)(pageno/32))*32;
                int newpages=32;
                biji=insertdata(bijilist.getPagetype(),"", bijilist.getTypename() + "备注", newpages,newpagestart,"1",bijilist.getWidth(),bijilist.getHeight(), DateUtil.getDateString(new Date()),DateUtil.getDateString(new Date()),false,filename,bijilist.getPagedanliang(),tmpfilename,0);
            }
        }
        // Frees the cover bitmap's pixel memory after its use above; it must not be drawn after
        // this.
        bitmap.recycle();
        return biji;
    }

    /**
     * 根据json生成数据
     * @param json
     * @param imgurl
     */
    public static  Biji saveBijiByjson(Context context, JsonObject json, String imgurl,String dirname,int type){
        //增加数据
        Biji biji=insertdata(Util.getJsonToInt(json.get("pagetype")),Util.getJsonToStr(json.get("title")),Util.getJsonToStr(json.get("beizhu")),Util.getLongByStr(json.get("pagecount")),Util.getLongByStr(json.get("pageno")),"1",Util.getJsonToStr(json.get("width")),Util.getJsonToStr(json.get("height")), DateUtil.getDateString(new Date()),DateUtil.getDateString(new Date()),false,imgurl,Util.getJsonToStr(json.get("danliang")),dirname,type);
        // The row above takes its fields from the JSON keys pagetype, title, beizhu, pagecount,
        // pageno, width, height and danliang (stored as pagedanliang). pageuse is "1", isdelete is
        // false, both timestamps are the current time, and status is 0 through the first
        // insertdata overload.
        return biji;
    }

    /**
     * 根据ID删除笔记本
     * @param id
     * @return
     */
    public static boolean deletebiji(int id){
        //硬删除
        SQLite.delete(Biji.class).where(Biji_Table.id.eq(id)).execute();
        // Hands the same id to BijiPage.deleteAllbiji so the notebook's page rows are handled
        // along with the row.
        BijiPage.deleteAllbiji(id);
        // If the deleted notebook is the one BijiManager has open, both the current notebook and
        // its current page are cleared, so neither keeps pointing at removed data.
        if(BijiManager.getCurrent_biji()!=null&&BijiManager.getCurrent_biji().getId()==id){
            BijiManager.setCurrent_biji(null);
            BijiManager.setCurrent_bijipage(null);
        }
        // Returns true in every case; no row count is checked here.
        return true;
    }

    private static class OperatorGroup {

    }

    /**
     * 锁定某本笔记
     * @param biji_id
     */
    public static void lockBiji(final int biji_id) {
        // executeTransaction runs the block synchronously on the calling thread inside an
        // AppDatabase transaction, so the status update and the steps after it run within that
        // transaction.
        FlowManager.getDatabase(AppDatabase.class).executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                // Status 1 takes the notebook out of selectOnebypage's results, which match only
                // status 0.
                SQLite.update(Biji.class)
                        .set(Biji_Table.status.eq(1))
                        .where(Biji_Table.id.eq(biji_id)).execute();
                BijiPage.lockBiji(biji_id);//同时关闭page页
                // As in deletebiji, the sealed notebook is dropped from BijiManager's current
                // selection.
                if(BijiManager.getCurrent_biji()!=null&&BijiManager.getCurrent_biji().getId()==biji_id){
                    BijiManager.setCurrent_biji(null);
                    BijiManager.setCurrent_bijipage(null);
                }
            }
        });
    }

    /**
     * 解锁某本笔记
     * @param biji_id
     */
    public static void unlockBiji(final int biji_id,final long pageno,final int pagetype) {
        FlowManager.getDatabase(AppDatabase.class).executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                // Order matters: first every notebook with this start page and type is sealed,
                // biji_id included, and then only biji_id is reopened. Swapping the two updates
                // would leave biji_id sealed. Afterwards no row with that pageno and pagetype is
                // open except biji_id itself.
                SQLite.update(Biji.class)
                        .set(Biji_Table.status.eq(1))
                        .where(Biji_Table.pageno.eq(pageno)).and(Biji_Table.pagetype.eq(pagetype)).execute();//锁定同页码同类型的所有笔记
                SQLite.update(Biji.class)
                        .set(Biji_Table.status.eq(0))
                        .where(Biji_Table.id.eq(biji_id)).execute();
                // Unlike lockBiji, this leaves BijiManager's current notebook and page untouched.
                BijiPage.unlockBiji(biji_id,pageno,pagetype);//同时开启page页
            }
        });
    }
}
