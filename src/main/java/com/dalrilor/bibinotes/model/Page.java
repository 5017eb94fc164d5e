/*
 * Holds the in-memory strokes of one page as a list of PacageData packages and adds incoming pen
 * points to it. getPacageData fills that list lazily from the page's stored file through
 * DataFileUtil, under a lock on the context, and records the id threshold Constants.lastpoint.
 * insertTrackPoint(PointData, ...) then ignores points whose id is below that threshold, opens a
 * new package when a stroke starts and otherwise appends to the last package. Once the list
 * reaches MAX_POINT packages, the insert methods clear it and reset pointCnt. This class creates
 * the list once and only clears and refills it.
 */
package com.dalrilor.bibinotes.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DataFileUtil;

import java.util.ArrayList;
import java.util.List;

public class Page {
    /**
     * The limit is compared with the number of packages in pacageData, not with the number of
     * points.
     */
    static final int MAX_POINT = 40960;
    int page_number;
    public ArrayList<TrackPoint> trackPoints;
    public List<PacageData> pacageData ;
     String pageno;
    public Bitmap bitmap = null;
    /**
     * Point id threshold copied from Constants.lastpoint on each load; incoming PointData with a
     * smaller id are dropped.
     */
    long lastpoint = 0;
    int status = -1;
    Context context;
    /**
     * Only the two x/y insert overloads increment this; it is reset when the list is cleared, and
     * the PointData overload does not count.
     */
    int pointCnt;
    int packageCnt;
    public  BijiPage bijiPage;

    public Page(int pageno,BijiPage bijiPage,Context context) {
        this.context=context;
        this.bijiPage=bijiPage;
        this.page_number = pageno;
        pointCnt = 0;
        packageCnt = 0;
        pacageData=new ArrayList<>();
    }

    public  List<PacageData> getPacageData(){
        return getPacageData(false);
    }
    public  List<PacageData> getPacageData(boolean needRefresh){
        List<PacageData> datas=null;
        synchronized (context) {
            // The reload condition includes an empty list, so a page whose file yields no packages
            // is read again on every call.
            if (pacageData == null || pacageData.size() == 0 || needRefresh) {
                datas = DataFileUtil.readdata(context, bijiPage.getFileurl(), bijiPage.getPageno());
                // Clearing and refilling in place keeps the list object that callers and the
                // public field already hold.
                pacageData.clear();
                pacageData.addAll(datas);
                lastpoint=Constants.lastpoint;
            }
            return pacageData;
        }
    }
    public  int getPacageDatasize(){
        if(pacageData==null){
            return 0;
        } else {
            return pacageData.size();
        }
    }


    public  PacageData getPacageDataByid(int id){
        List<PacageData> datas=null;
        datas=getPacageData();
        // Returns null when id is not below the package count; each getPacageData call here may
        // load from the file first.
        if(datas !=null && datas.size()>0 && getPacageData().size()>id){
            return getPacageData().get(id);
        } else {
            return  null;
        }
    }

    public void insertTrackPoint(int x, int y, int pressure, int packageno) {
        // The list must already hold at least one package, because the point goes into the last
        // one.
        if (pacageData.size()<MAX_POINT) {
            int last= pacageData.size()-1;
              TrackPoint p = new TrackPoint();
              p.point.x = x; p.point.y = y; p.pressure = pressure;
              p.stroke_start = 0;
              pacageData.get(last).plist.add(p);
              pointCnt++;
        } else {
            System.out.println("page "+page_number+" is full.");
            // 如果笔迹到页尾了
            pacageData.clear();
            pointCnt = 0;
        }
    }


    public void insertTrackPoint(PointData point,int color,int pentype,int pen_width,long itime  ) {
        // Skips points whose id is below the threshold recorded at the last load.
        if (point.getId() < lastpoint){
            return;
        }
            // Loads from the file before the first point, so new strokes are added after the
            // stored ones.
            if (pacageData == null || pacageData.size()==0) {
                getPacageData();
            }
            // A stroke start, or a list that is still empty after loading, opens a new package
            // seeded with this point and the pen settings.
            if (point.stroke_start || pacageData.size() == 0) {
                PacageData p = new PacageData( color,pentype,pen_width,itime,point);
                pacageData.add(p);
            } else if (pacageData.size()<MAX_POINT) {

                int last = pacageData.size() - 1;
                PacageData pk = getLast();
                TrackPoint p = new TrackPoint();
                p.point.x = point.x;
                p.point.y = point.y;
                p.pressure = point.press;
                p.stroke_start = 0;
                pacageData.get(last).plist.add(p);
            } else {
                // When MAX_POINT packages are reached, all packages are cleared and this point is
                // not stored.
                System.out.println("page " + page_number + " is full.");
                // 如果笔迹到页尾了
                pacageData.clear();
                pointCnt = 0;
            }

    }


    public void getPacageData(PointData point,int color,int pentype,int pen_width,long itime  ) {
        if (point.stroke_start||pacageData.size()==0) {
            // the new package is built but not added to the page
            PacageData p = new PacageData( color,pentype,pen_width,itime,point);
        } else if (pacageData.size()<MAX_POINT) {
            // Appends to the last package as insertTrackPoint does, but without the id check or
            // the lazy load.
            int last = pacageData.size() - 1;
            PacageData pk = getLast();
            TrackPoint p = new TrackPoint();
            p.point.x = point.x;
            p.point.y = point.y;
            p.pressure = point.press;
            p.stroke_start = 0;
            pacageData.get(last).plist.add(p);
        } else {
            System.out.println("page " + page_number + " is full.");
            // 如果笔迹到页尾了
            pacageData.clear();
            pointCnt = 0;
        }
    }


    public void insertTrackPoint(int x, int y, int pressure, int packageno, int pointno) {
        // Behaves like the four-argument overload: it appends to the last package and counts the
        // point.
        if (pacageData.size()<MAX_POINT) {
            int last= pacageData.size()-1;
              PacageData pk = getLast();
              TrackPoint p = new TrackPoint();
              p.point.x = x; p.point.y = y; p.pressure = pressure;
              p.stroke_start = 0;
              pacageData.get(last).plist.add(p);
              pointCnt++;
        } else {
            System.out.println("page "+page_number+" is full.");
            // 如果笔迹到页尾了
            pacageData.clear();
            pointCnt = 0;
        }
    }
    public void setPackageCnt(int packCnt) {
        packageCnt = packCnt;
    }
    public int getPackageCnt() {
        return packageCnt;
    }

    public void setPointCnt(int pCnt) {
        pointCnt = pCnt;
    }
    public int getPointCnt() {
        return pointCnt;
    }
    // 返回该页的笔记的条数
    public int getPacageDataCount() {
        // The lazy load runs first, so the count includes the packages stored in the file.
        getPacageData();
        return pacageData.size();
    }

    // 返回该页最后一条的笔记的点数
    public int getLastPacageDataCount()
    {
        // Reads only what is already in memory; unlike getPacageDataCount it never loads.
        if ( pacageData == null ) return 0;
        else if ( pacageData.size() == 0 ) return 0;
        else {
            int last_id = pacageData.size()-1;
            if (( pacageData.get(last_id).getPlist() == null ) ||
                    ( pacageData.get(last_id).getPlist().size()==0 ))
                return 0;
            else return pacageData.get(last_id).getPlist().size();
        }
    }
    // 将该页的轨迹点全部删除，并且将计数器值为0
    public void removeAllPoints() {
        pacageData.clear();
        pointCnt=0;
    }
    public int getPage_number(){
        return page_number;
    }

    public PacageData getLast(){
        if(pacageData.size()>0){
            return  pacageData.get(pacageData.size()-1);
        } else {
            return  null;
        }

    }

    public TrackPoint getLastPoint(){
        // Returns null only when there are no packages; the last package must hold at least one
        // point.
        if(pacageData.size()>0){
            List<TrackPoint> pd= pacageData.get(pacageData.size()-1).getPlist();
            return pd.get(pd.size()-1) ;
        } else {
            return  null;
        }

    }
}
