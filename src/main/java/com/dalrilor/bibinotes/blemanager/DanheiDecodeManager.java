/*
 * Turns a stream of points into strokes delivered through a PointCallback. DrawStroke holds each
 * raw point back one call in temp_store so that its successor can decide whether it ends a stroke,
 * then moves it into the pending list temp. AddStoke01, AddStoke11 or AddStoke21, chosen by how
 * many points stoke already holds, commit pending points to stoke, often shifting or re-spacing
 * them by extrapolating nearby segments. getSmoothCurve reshapes a pending run in place and scores
 * its sharp turns, and that score gates those shifts. printPoint filters and flags each delivered
 * range. All state lives in fields, so one instance must receive its points in order.
 */
package com.dalrilor.bibinotes.blemanager;

import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.iface.PointCallback;
import com.dalrilor.bibinotes.model.DanheiPointData;
import com.dalrilor.bibinotes.model.PointData;

import java.util.ArrayList;
import java.util.List;

public class DanheiDecodeManager {
    /**
     * Overwritten at the start of DrawStroke and of each AddStoke method, so after any such call
     * they hold the list sizes that call found, not the sizes it left.
     */
    int stoke_count = 0;
    int temp_count = 0;
    /**
     * Read only by the backward scan in AddStoke01. Once the pending list holds 11 or more points,
     * that scan stops at the newest index, so no pending point is re-spaced there.
     */
    final int MAX_POINT = 10; //最大曲线点
    /**
     * Read only by the AddStoke01 scan, where only a positive excess of nextpoint over a pending
     * point counts.
     */
    final int MAX_DISTANCE = 4;//无效点的最大距离
    /**
     * Compared with the squared difference on one axis at a time in printPoint, so a jump of more
     * than 50 along x alone or y alone is enough; for example dx 51 gives 2601 > 2500.
     */
    final int MAX_RESDISTANCE = 50 * 50;//两条线段之间的最大容差范围

    /**
     * Position of the previous point seen by printPoint. It is kept across calls and deliveries,
     * and reset to -1 after an end point. The jump test is off while either value is not positive.
     */
    float last_x = -1;
    float last_y = -1;
    /**
     * Set by printPoint when it passes an end point, so that the next point it keeps is flagged as
     * a stroke start.
     */
    boolean is_strokeend = false;
    /**
     * Holds at most one point: the raw point waiting for its successor. DrawStroke removes it
     * before adding a new one.
     */
    List<DanheiPointData> temp_store = new ArrayList<>();
    /**
     * Pending points not yet committed, newest last. The AddStoke methods expect at least one
     * here, except that AddStoke21 returns early when it is empty.
     */
    List<DanheiPointData> temp = new ArrayList<>();
    /**
     * Committed points of the current stroke. They stay until a stroke flush in DrawStroke or
     * AddStoke21 hands them to the callback and clears the list.
     */
    List<DanheiPointData> stoke = new ArrayList<>();
    /**
     * Inclusive start index of the next printPoint range over stoke. Decode leaves it on the last
     * index it delivered, and each stroke flush sets it back to 0.
     */
    int deliveindex = 0;
    int last_paper_type = -1;
    long last_page_no = -1;
    public DanheiDecodeManager(){

    }
    /**
     * Runs every source point through DrawStroke, whose callbacks may fire mid-batch when a stroke
     * closes. It then delivers the committed points from deliveindex on, so an unfinished stroke
     * is shown before it ends.
     */
    public void Decode(List<PointData> source_list, PointCallback callback){
        for(int i=0;i<source_list.size();i++){
            DrawStroke(new DanheiPointData(source_list.get(i)),callback);
        }
        // Requires at least two committed entries from deliveindex on. For example, with 5
        // committed points and deliveindex 0, indices 0 to 4 go out and deliveindex becomes 4, so
        // the next range begins with that same point.
        if(stoke.size() > 0 && deliveindex < stoke.size()-1){
            callback.callback(printPoint(stoke,deliveindex,stoke.size()-1));
            deliveindex = stoke.size()-1;
        }
    }
    /**
     * Builds a new list from point_list[pos..end_pos] inclusive, keeping only points whose x and y
     * are both positive. It sets stroke_start on the shared point objects themselves. Because
     * last_x, last_y and is_strokeend carry over from earlier calls, the flags depend on what was
     * delivered before.
     */
    public List<DanheiPointData> printPoint(List<DanheiPointData> point_list,int pos, int end_pos){
        List<DanheiPointData> new_point_list = new ArrayList<>();
        int i =0;
        while(true){
                 // The loop ends as soon as pos+i reaches the list size or passes end_pos; the
                 // DebugUtil call only sits inside the bound test.
                 if(pos + i<point_list.size() && pos + i < end_pos+1){
                     DebugUtil.showError("DrawStroke","DrawStroke printPoint " +point_list.size()+"  "+(pos + i)+" "+
                             point_list.get(pos + i).getPaper_type()+"  " +
                             point_list.get(pos + i).getPage_no()+"  " +
                             point_list.get(pos + i).getX()+"  " +
                             point_list.get(pos + i).getY()+"  " +
                             point_list.get(pos + i).getPress()+"  " +
                             point_list.get(pos + i).isStroke_start()+"  " +
                             point_list.get(pos + i).isStroke_end()+"  " +
                             point_list.get(pos + i).isIsvirtual()+" time_stamp  " +
                             point_list.get(pos + i).time_stamp+"");
                 }else{
                     break;
                 }
            // Negative coordinates skip the point completely, without touching last_x, last_y or
            // is_strokeend.
            if (point_list.get(i + pos).getX() < 0 || point_list.get(i + pos).getY() < 0) {
                i++;
                continue;
            }
            // An end point makes the next kept point start a stroke, through is_strokeend.
            if (point_list.get(i + pos).isStroke_end()) {
                is_strokeend = true;
                // An end point that jumps more than 50 on either axis from the previous point is
                // also flagged as a start. For example, previous (10,10) and end (70,20): 60*60 =
                // 3600 > 2500.
                if (last_x > 0 && last_y > 0 && ((point_list.get(i + pos).getX() - last_x) * (point_list.get(i + pos).getX() - last_x)>MAX_RESDISTANCE || (point_list.get(i + pos).getY() - last_y) * (point_list.get(i + pos).getY() - last_y)>MAX_RESDISTANCE)) {
                    point_list.get(i + pos).setStroke_start(true);
                    // Points with a zero coordinate are left out of the result but still take part
                    // in the flag logic.
                    if(point_list.get(i + pos).getX() > 0 && point_list.get(i + pos).getY() > 0) {
                        new_point_list.add(point_list.get(i + pos));
                    }
                } else {
                    if(point_list.get(i + pos).getX() > 0 && point_list.get(i + pos).getY() > 0) {
                        new_point_list.add(point_list.get(i + pos));
                    }

                }
                // Resetting to -1 turns the jump test off for the next point, which gets its start
                // flag from is_strokeend anyway.
                last_x = -1;
                last_y = -1;
            } else {
                // A point right after an end point, or one already flagged, opens a stroke. Only
                // other points get the jump test.
                if(is_strokeend || point_list.get(i + pos).isStroke_start()){
                    point_list.get(i + pos).setStroke_start(true);
                } else {
                    if (last_x > 0 && last_y > 0 && ((point_list.get(i + pos).getX() - last_x) * (point_list.get(i + pos).getX() - last_x) > MAX_RESDISTANCE || (point_list.get(i + pos).getY() - last_y) * (point_list.get(i + pos).getY() - last_y)>MAX_RESDISTANCE)) {
                        point_list.get(i + pos).setStroke_start(true);
                    }
                }
                is_strokeend = false;
                if(point_list.get(i + pos).getX() > 0 && point_list.get(i + pos).getY() > 0) {
                    new_point_list.add(point_list.get(i + pos));
                }
                // A point with x or y equal to 0 is recorded here, and that turns off the jump
                // test for its successor, because the test needs both values positive.
                last_x = point_list.get(i + pos).getX();
                last_y = point_list.get(i + pos).getY();

            }
            i++;
        }
        return new_point_list;
    }
    /**
     * Uses the incoming point to settle the buffered one. The incoming point decides whether the
     * buffered point ends its stroke or starts a new page, and the buffered point is then routed
     * into temp and stoke. The first usable point is only buffered, so output trails input by one
     * point.
     */
    public void DrawStroke(DanheiPointData point,PointCallback callback) {
        boolean start = point.isStroke_end();
        DebugUtil.showInfo("DrawStroke","DrawStroke##DrawStrokestart"+" Paper_type="+point.getPaper_type()+" Page_no="+point.getPage_no()+" x="+
                point.getX()+" y="+point.getY()+" w="+point.getPress()+" start="+ point.isStroke_start()+" end="+ point.isStroke_end()+" virtual="+point.isIsvirtual()+" tssize="+
                temp_store.size()+" ssize="+ stoke.size()+" ts="+ temp.size());
        DanheiPointData tem = new DanheiPointData();
        // temp_store holds at most one point, so this removal empties it.
        if(temp_store.size() > 0)
        {
             tem = temp_store.remove(0);
            // An incoming (0,0) point closes the buffered point when it carries the end flag or
            // comes from another page or paper type. The (0,0) point itself is not kept.
            if((point.isStroke_end() && point.getX()==0 && point.getY()==0) || ((point.getPage_no() != tem.getPage_no() || point.getPaper_type() != tem.getPaper_type())&& point.getX()==0 && point.getY()==0)){
                tem.setStroke_end(true);
            }else if (point.getX()!=0 && point.getY()!=0){
                // On the same page a new start closes the buffered point. On a page or paper
                // change the incoming point is forced to start a stroke and the buffered point
                // ends.
                if(tem.getPaper_type() == point.getPaper_type() && tem.getPage_no() == point.getPage_no()) {
                    if (point.isStroke_start()){
                        tem.setStroke_end(true);
                    }
                }else{
                    point.setStroke_start(true);
                    tem.setStroke_end(true);
                }
                temp_store.add(point);
            }
        }else{
            // With nothing buffered there is no point to close, so end markers and (0,0) points
            // are dropped. A point with exactly one zero coordinate fails the next test and is
            // dropped too.
            if(((point.isStroke_end()) || (point.getX()==0.0f && point.getY()==0.0f))){
               return;
            }
            if(point.getX()!=0 && point.getY()!=0)
                temp_store.add(point);
            return;
        }
        // Snapshots are taken before tem is placed, and the dispatch below branches on them.
        stoke_count = stoke.size();
        temp_count = temp.size();
        DebugUtil.showInfo("DrawStroke","DrawStroke##DrawStrokestart11"+" Paper_type="+tem.getPaper_type()+" Page_no="+tem.getPage_no()+" x="+
                tem.getX()+" y="+tem.getY()+" w="+tem.getPress()+" start="+ tem.isStroke_start()+" end="+ tem.isStroke_end()+" virtual="+tem.isIsvirtual()+" tssize="+
                temp_store.size()+" ssize="+ stoke.size()+" ts="+ temp.size());

            // A start point flushes the previous stroke. AddStokeX settles the pending points, the
            // undelivered part of stoke goes to the callback, both lists are cleared, and tem
            // becomes the only pending point.
            if (tem.isStroke_start() ) {
                if(temp_count > 0)
                {
                    AddStokeX(stoke,temp);
                }
                // The callback is skipped only when stoke is empty or deliveindex has reached its
                // size.
                if (stoke.size() > 0 && (stoke.size()>deliveindex)) {
                    callback.callback(printPoint(stoke,deliveindex,stoke.size()-1));
                }
                // Reset before the clear so that the new stroke is delivered from index 0.
                deliveindex = 0;
                temp.clear();
                stoke.clear();
                temp.add(tem);
            } else {
                // After AddStoke21 has delivered and cleared both lists, a following point that is
                // not a start just waits in temp.
                if (temp_count == 0 && stoke_count == 0) {
                    temp.add(tem);
                } else {
                    // Dispatch on the committed count. AddStoke01 has no committed neighbour to
                    // align to, AddStoke11 has one, and AddStoke21 has two or more and is the only
                    // one that delivers.
                    if (stoke_count == 0) {
                        AddStoke01(stoke, temp, tem);
                    } else if (stoke_count == 1) {
                        AddStoke11(stoke, temp, tem);
                    } else {
                        AddStoke21(stoke, temp, tem,callback);
                    }
                }

            }
        return;
    }



    /**
     * Returns p1 + radio*(p2 - p1) on each axis. A radio of 0 gives p1 and 1 gives p2; values
     * above 1 extrapolate beyond p2 and negative values extrapolate behind p1. Example: p1 (0,0),
     * p2 (2,4), radio 1.5 gives (3,6), and radio -0.5 gives (-1,-2).
     */
    public float[] fitLinePoint(DanheiPointData p1, DanheiPointData p2, float radio){
        float[] tem = new float[2];
        tem[0] = p1.getX() *(1-radio) + p2.getX() *radio;
        tem[1] = p1.getY() *(1-radio) + p2.getY() *radio;
        return tem;
    }

    /**
     * Settles the pending run when a new stroke starts, with no following point to look at. The
     * newest pending point is flagged as the stroke end and the others are aligned to the
     * committed points. Every branch past the size guard leaves temp empty, and nothing is
     * delivered here; DrawStroke delivers afterwards.
     */
    public void AddStokeX(List<DanheiPointData> stroke, List<DanheiPointData> temp) {
        stoke_count = stroke.size();
        temp_count = temp.size();
        // The end flag is set before the size guard, so even an over-long run keeps its end mark.
        temp.get(temp.size() - 1).setStroke_end(true);
        DanheiPointData last = temp.get(temp.size() - 1);
        int temp_size = temp_count;
        DanheiPointData point = new DanheiPointData();
        // too many buffered points: leave them as they are
        if (temp_count > 9386) {
            return;
        }
        // With no committed point there is nothing to align to, so the pending points are
        // discarded. The reassignment only changes the local parameter; the clear has already
        // emptied the shared list.
        if (stoke_count == 0) {
            temp.clear();
            temp = new ArrayList<>();
        } else if (stoke_count == 1) {
            DanheiPointData pt0 = stroke.get(stroke.size() - 1);
            // getSmoothCurve runs before the size test, so it may move pending points even when
            // fewer than three are pending. If the point extrapolated half a step behind the first
            // pending point lies within 0.2 of pt0 on both axes, every pending point but the last
            // is committed unchanged.
            if(getSmoothCurve(temp,1)<=CURVE_MAX_COUNT && temp_count >= 3) {
                float[] tem = fitLinePoint(temp.get(0), temp.get(1), -0.5f);
                double mx = tem[0] - pt0.getX();
                double my = tem[1] - pt0.getY();
                if (Math.abs(mx) < 0.2 && Math.abs(my) < 0.2) {
                    for (int i = 0; i < temp_size - 1; i++) {
                        stroke.add(temp.get(i));
                    }
                    temp.clear();
                }
            }
            // Otherwise the points before last are stacked 0.02 apart per index, with x starting
            // from pt0's x and y from last's y; index 2, for example, gets pt0.x + 0.04.
            if (temp.size() > 0) {
                for (int i = 0; i < temp_size - 1; i++) {
                    point = temp.get(i);
                    point.setX(pt0.getX() + i * 0.02f);
                    point.setY(last.getY() + i * 0.02f);
                    stroke.add(point);
                }
            }
            // The end point is committed after the others in both cases.
            stroke.add(last);
            temp.clear();
        } else {
            // pt1 and pt2 are the two newest committed points, and their direction is what the
            // pending run is fitted to.
            DanheiPointData pt1 = stroke.get(stroke.size() - 2);
            DanheiPointData pt2 = stroke.get(stroke.size() - 1);
            // This shortcut needs more than three pending points and a curve count within
            // CURVE_MAX_COUNT. It commits every pending point, last included, moved using the
            // point half a segment past pt2 and the position of first, and then empties temp.
            if(getSmoothCurve(temp,0)<=CURVE_MAX_COUNT && temp_count > 3) {
                float[] tem = fitLinePoint(pt1, pt2, 1.5f);
                DanheiPointData first = temp.get(0);
                for (int i = 0; i < temp_size; i++) {
                    point = temp.get(i);
                    point.setX(point.getX() + tem[0] - first.getX());
                    point.setY(point.getY() + tem[1] - first.getY());
                    stroke.add(point);
                }
                temp.clear();
            }
            // A lone pending point without isIsvirtual is committed where it is. Otherwise every
            // pending point, last included, is laid on the extension of pt1→pt2 at ratios 1,
            // 1.125, 1.25 and so on; for example pt1 (0,0), pt2 (8,0) puts index 0 on (8,0) and
            // index 1 on (9,0).
            if(!last.isIsvirtual() && temp.size() == 1){
                stroke.add(last);
            }else if (temp.size() > 0) {
                for (int i = 0; i < temp_size; i++) {
                    point = temp.get(i);
                    float[] tem = fitLinePoint(pt1, pt2, (i / (float) 8 +1 ));
                    // A placement with a negative coordinate leaves that pending point
                    // uncommitted.
                    if (tem[0] < 0 || tem[1] < 0) {
                        continue;
                    }
                    point.setX(tem[0]);
                    point.setY(tem[1]);
                    stroke.add(point);
                }
            }
            temp.clear();
        }
    }

    /**
     * Places nextpoint while nothing is committed yet. It branches on whether the newest pending
     * point, last, and nextpoint have isIsvirtual set; real here means the flag is false. It needs
     * at least one pending point and never delivers.
     */
    public void AddStoke01(List<DanheiPointData> stroke, List<DanheiPointData> temp, DanheiPointData nextpoint) {
        stoke_count = stroke.size();
        temp_count = temp.size();
        DanheiPointData last = temp.get(temp.size() - 1);
        DanheiPointData point = new DanheiPointData();
        // With one pending point, a real one opens the stroke and nextpoint takes its place in
        // temp. A virtual one stays and passes its start flag to nextpoint, which queues behind
        // it.
        if (temp_count == 1) {
            if (!last.isIsvirtual()) {
                last.setStroke_start(true);
                stroke.add(last);
                temp.remove(temp.size() - 1);
                temp.add(nextpoint);
            } else {
                if(last.isStroke_start()){
                    nextpoint.setStroke_start(true);
                }
                temp.add(nextpoint);
            }
            // A real end point is committed at once, and the same object also stays queued in
            // temp.
            if(nextpoint.isStroke_end() && !nextpoint.isIsvirtual()){
                stroke.add(nextpoint);
            }
        } else if(temp_count > 1){
            // temp_size counts the pending points before last.
            int temp_size = temp_count-1;
            double angle = 0;
            if(!last.isIsvirtual() && !nextpoint.isIsvirtual()){
                // The curve test reads this.temp_count, the size at entry. When it passes, the
                // points before last are shifted by last minus the point half a segment past the
                // two newest pending points, then committed, and temp is emptied; that also makes
                // the scan and re-spacing loops below do nothing.
                if((getSmoothCurve(temp,1))<=CURVE_MAX_COUNT && this.temp_count >= 3) {
                    float[] tem = fitLinePoint(temp.get(temp.size() - 2), temp.get(temp.size() - 1), 1.5f);
                    for (int i = 0; i < temp_size; i++) {
                        point = temp.get(i);
                        point.setX(point.getX() - tem[0] + last.getX());
                        point.setY(point.getY() - tem[1] + last.getY());
                        stroke.add(point);
                    }
                    temp.clear();
                }
                int end_pos = 0;
                // Scans back from the end for the newest pending point that nextpoint exceeds by
                // more than MAX_DISTANCE in x or in y (only the positive direction counts), or
                // whose index is at least MAX_POINT. Index 0 is never tested, so when nothing
                // matches end_pos stays 0 and the next loop moves every pending point but last.
                for(int i  = temp.size()-1; i > 0 ;i--){
                    DanheiPointData tempmp = temp.get(i);
                    if((nextpoint.getX() - tempmp.getX() > MAX_DISTANCE) || (nextpoint.getY() - tempmp.getY() > MAX_DISTANCE)|| (i >= MAX_POINT)){
                        end_pos = i;
                        break;
                    }
                }
                // From end_pos on, points before last are moved onto the line through last and
                // nextpoint, behind last, at ratio -(temp_size-i+1)/2-1. Example: last (10,10),
                // nextpoint (11,10), temp_size 2: i=0 gives ratio -2.5 and (7.5,10), and i=1 gives
                // -2 and (8,10). Earlier points are committed unchanged.
                for(int i = 0; i < temp.size() - 1 && i >= 0;i++){
                    DanheiPointData temp_point = temp.get(i);
                    if(i >= end_pos) {
                        float[] new_point = fitLinePoint(last, nextpoint, -(temp_size-i+1)/2f-1);
                        temp_point.setX(new_point[0]);
                        temp_point.setY(new_point[1]);
                        stroke.add(temp_point);
                    }else{
                        stroke.add(temp_point);
                    }
                }
                // last is committed after its predecessors. An ending nextpoint is committed too;
                // otherwise it becomes the only pending point.
                stroke.add(last);
                temp.clear();
                if(nextpoint.isStroke_end()) {
                    stroke.add(nextpoint);
                }else{
                    temp.add(nextpoint);
                }
            }else if(!last.isIsvirtual() && nextpoint.isIsvirtual()){
                if(getSmoothCurve(temp,1)<=CURVE_MAX_COUNT && this.temp_count > 3) {
                    // This local temp_count is the current size; the guard above reads the field.
                    int temp_count = temp.size();
                    float[] tem = fitLinePoint(temp.get(temp_count - 2), temp.get(temp_count - 1), 1.5f);
                    for (int i = 0; i < temp_size; i++) {
                        point = temp.get(i);
                        point.setX(point.getX() - tem[0] + last.getX());
                        point.setY(point.getY() - tem[1] + last.getY());
                        stroke.add(point);
                    }
                }
                stroke.add(last);
                temp.clear();
                // An ending virtual nextpoint is not committed. Instead its end flag moves to
                // last, now the newest committed point.
                if(nextpoint.isStroke_end()) {
                    angle = nextpoint.getPress();
                    point = stroke.get(stroke.size() - 1);
                    point.setStroke_end(true);
                } else{
                    temp.add(nextpoint);
                }
            }else if(nextpoint.isStroke_end()) {
                if(!nextpoint.isIsvirtual()){
                    if((getSmoothCurve(temp,1))<=CURVE_MAX_COUNT && this.temp_count > 1) {
                        float[] tem = fitLinePoint(temp.get(temp.size() - 2), temp.get(temp.size() - 1), 1.5f);
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() - tem[0] + last.getX());
                            point.setY(point.getY() - tem[1] + last.getY());
                            stroke.add(point);
                        }
                        temp.clear();
                    }
                    if(temp.size() > 0) {
                        point = temp.get(0);
                        point.setX(nextpoint.getX() - 0.05f);
                        point.setY(nextpoint.getY() - 0.05f);
                        stroke.add(point);
                    }
                    stroke.add(nextpoint);
                }
            }else{
                // A virtual last without an end point just keeps collecting.
                temp.add(nextpoint);
            }
        }
    }

    /**
     * Same four-way split as AddStoke01, for a stroke that holds exactly one committed point, pt0,
     * which anchors the alignment. It reads the newest pending point first, so it needs temp to be
     * non-empty, and it never delivers.
     */
    public void AddStoke11(List<DanheiPointData> stoke, List<DanheiPointData> temp, DanheiPointData nextpoint) {
        stoke_count = stoke.size();
        temp_count = temp.size();
        DanheiPointData last = temp.get(temp.size() - 1);
        int temp_size = temp_count - 1;
        DanheiPointData point = new DanheiPointData();
        // With one pending point, a real one is committed and replaced by nextpoint. A virtual one
        // followed by a real nextpoint moves to the midpoint of pt0 and nextpoint before being
        // committed; for example pt0 (2,2) and nextpoint (4,6) give (3,4). Two virtual points just
        // queue.
        if (temp_count == 1) {
            if (!last.isIsvirtual()) {
                stoke.add(last);
                temp.remove(temp.size() - 1);
                temp.add(nextpoint);
            } else {
                if (!nextpoint.isIsvirtual()) {
                    DanheiPointData pt0 = stoke.get(stoke.size() - 1);
                    float mx = (pt0.getX() + nextpoint.getX()) / 2;
                    float my = (pt0.getY() + nextpoint.getY()) / 2;
                    last.setX(mx);
                    last.setY(my);
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add44 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                    stoke.add(last);
                    temp.remove(temp.size() - 1);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd55 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    temp.add(nextpoint);
                } else {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd66 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    temp.add(nextpoint);
                }
            }
            // A real end point is committed at once and also stays in temp.
            if(nextpoint.isStroke_end() &&(!nextpoint.isIsvirtual())) {
                DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add77 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                stoke.add(nextpoint);
            }
        } else if (temp_count > 1) {
            temp_size = temp_count - 1;
            DanheiPointData pt0 = stoke.get(stoke.size() - 1);
            if (!last.isIsvirtual() && !nextpoint.isIsvirtual()) {
                // The run counts as merely offset when both ends imply the same drift. tem, half a
                // step behind the first pending point, is compared with pt0, and tem1, half a step
                // past last, is compared with nextpoint.
                if(getSmoothCurve(temp,1)<=CURVE_MAX_COUNT && temp_count >= 2) {
                    DanheiPointData pt1 = temp.get(0);
                    DanheiPointData pt2 = temp.get(1);
                    float[] tem = fitLinePoint(pt1, pt2, -0.5f);
                    DanheiPointData pt3 = temp.get(temp.size() - 2);
                    DanheiPointData pt4 = temp.get(temp.size() - 1);
                    float[] tem1 = fitLinePoint(pt3, pt4, 1.5f);
                    float mx = tem[0] - pt0.getX();
                    float my = tem[1] - pt0.getY();
                    float mx1 = tem1[0] - nextpoint.getX();
                    float my1 = tem1[1] - nextpoint.getY();
                    // When the two offsets agree within 0.2 per axis, their mean is subtracted
                    // from every point before last; offsets 1.0 and 1.1 on x, for example, shift x
                    // by 1.05.
                    if (Math.abs(mx - mx1) < 0.2 && Math.abs(my - my1) < 0.2) {
                        mx = (mx + mx1) / 2;
                        my = (my + my1) / 2;
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() - mx);
                            point.setY(point.getY() - my);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add88 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                        temp.clear();
                    }
                }
                // Points not aligned above are committed as they are.
                if (temp.size() > 0) {
                    fitLinePoint(last, nextpoint, -temp_size / 2);
                    for (int i = 0; i < temp_size; i++) {
                        stoke.add(temp.get(i));
                    }
                }
                DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add99 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                stoke.add(last);
                temp.clear();
                if (nextpoint.isStroke_end()) {
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add100 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    stoke.add(nextpoint);
                } else {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd111 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    temp.add(nextpoint);
                }
            } else if (!last.isIsvirtual() && nextpoint.isIsvirtual()) {
                // Same end-drift comparison as above, here with at least three pending points and
                // a tolerance of 0.2 per axis.
                if (getSmoothCurve(temp,1)<=CURVE_MAX_COUNT && temp_count >= 3) {
                    float[] tem = fitLinePoint(temp.get(0), temp.get(1),  -0.5f);
                    float[] tem1 = fitLinePoint(temp.get(temp.size()-2), temp.get(temp.size()-1),  1.5f);
                    float mx = tem[0] - pt0.getX();
                    float my = tem[1] - pt0.getY();
                    float mx1 = tem1[0] - nextpoint.getX();
                    float my1 = tem1[1] - nextpoint.getY();
                    if (Math.abs(mx - mx1) < 0.2f && Math.abs(my - my1) < 0.2f) {
                        mx = (mx + mx1) / 2;
                        my = (my + my1) / 2;
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() - mx);
                            point.setY(point.getY() - my);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add122 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                        temp.clear();
                    }
                }
                // On failure the points before last are spaced evenly from pt0 toward last at
                // fractions i/(temp_size+1). For example, temp_size 3 gives 0, 0.25 and 0.5, so
                // the first lands on pt0.
                if (temp.size() > 0) {
                    for (int i = 0; i < temp_size; i++) {
                        float[] tem = fitLinePoint(pt0, last, i / (float) (temp_size+1));
                        point = temp.get(i);
                        point.setX(tem[0]);
                        point.setY(tem[1]);
                        DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add133 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                        stoke.add(point);
                    }
                }
                DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add144 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                stoke.add(last);
                temp.clear();
                // An ending virtual nextpoint hands its pressure and end flag to last, which is
                // now the newest committed point.
                if (nextpoint.isStroke_end()) {
                    float press = nextpoint.getPress();
                    // the ended stroke point is already committed and is not queued
                    nextpoint = stoke.get(stoke.size() - 1);
                    nextpoint.setPress(press);
                    nextpoint.setStroke_end(true);
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add155 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                } else {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd 166 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    temp.add(nextpoint);
                }
            } else if(nextpoint.isStroke_end()) {
                if(!nextpoint.isIsvirtual()){
                    // With a real ending nextpoint the curve test uses pos 0, so the final pending
                    // point is smoothed too. When it passes, the points before last are shifted by
                    // last minus the point half a segment past the two newest pending points, then
                    // committed.
                    if(getSmoothCurve(temp,0)<=CURVE_MAX_COUNT && temp_count > 3) {
                        DanheiPointData pt1 = temp.get(temp.size() - 2);
                        DanheiPointData pt2 = temp.get(temp.size() - 1);
                        float[] tem = fitLinePoint(pt1, pt2, 1.5f);
                        DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add177 mxy pt1 "+pt1.getX()+"  "+pt1.getY()+"  "+pt1.getPress()+"  "+pt1.isStroke_start()+"  "+pt1.isIsvirtual());
                        DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add177 mxy pt2 "+pt2.getX()+"  "+pt2.getY()+"  "+pt2.getPress()+"  "+pt2.isStroke_start()+"  "+pt2.isIsvirtual());
                        DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add177 mxy mxy "+tem[0]+"  "+tem[1]);
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() - tem[0] + last.getX());
                            point.setY(point.getY() - tem[1] + last.getY());
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add177 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                        temp.clear();
                    }
                    // nextpoint is committed whether or not the run was; pending points that were
                    // not committed stay in temp.
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add188 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    stoke.add(nextpoint);
                }else{
                    // With a virtual ending nextpoint, the points before last are committed
                    // unchanged when the point half a step behind the first pending point lies
                    // within 1.2 of pt0 on both axes.
                    if(getSmoothCurve(temp,1) <= CURVE_MAX_COUNT && temp_count >= 3) {
                        float[] tem = fitLinePoint(temp.get(0), temp.get(1),  -0.5f);
                        float mx = tem[0] - pt0.getX();
                        float my = tem[1] - pt0.getY();
                        if (Math.abs(mx) < 1.2 && Math.abs(my) < 1.2) {
                            for (int i = 0; i < temp_size; i++) {
                                point = temp.get(i);
                                DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add199 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                                stoke.add(point);
                            }
                            temp.clear();
                        }
                    }
                    // Otherwise they are stacked 0.02 apart on both axes starting at pt0, so index
                    // 2 sits at pt0 + 0.04. last is committed in either case.
                    if (temp.size() > 0) {
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(pt0.getX() + i * 0.02f);
                            point.setY(pt0.getY() + i * 0.02f);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add200 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                    }
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke11 stoke.add211 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                    stoke.add(last);
                    temp.clear();
                }
            } else {
                // Virtual last without an end point keeps collecting.
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd 222 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                temp.add(nextpoint);
            }
        }
        return;
    }

    /**
     * Places nextpoint once the stroke holds two or more committed points, fitting the pending run
     * to the direction of the newest committed ones. Whenever nextpoint ends a stroke, the
     * undelivered part of stoke goes to the callback, deliveindex is reset to 0, and both lists
     * are cleared.
     */
    public void AddStoke21(List<DanheiPointData> stoke, List<DanheiPointData> temp, DanheiPointData nextpoint,PointCallback callback) {
        stoke_count = stoke.size();
        temp_count = temp.size();
        DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 temp "+temp_count);
        // With no pending point it returns at once, and nextpoint is not kept.
        if(temp_count <= 0) return;
        DanheiPointData last = temp.get(temp.size() - 1);
        DanheiPointData point = new DanheiPointData();
        if (temp_count == 1) {
            if(!last.isIsvirtual()){
               DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add11 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                stoke.add(last);

                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 22 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());

                // A real pending point is committed and nextpoint takes its slot in temp.
                temp.set(temp.size() - 1,nextpoint);
            }
            else{
                // A virtual pending point followed by a real nextpoint moves to the midpoint of
                // the newest committed point and nextpoint, then is committed.
                if (!nextpoint.isIsvirtual()) {
                    float mx = (stoke.get(stoke.size() - 1).getX() + nextpoint.getX()) / 2;
                    float my = (stoke.get(stoke.size() - 1).getY() + nextpoint.getY()) / 2;
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add33 "+stoke.get(stoke.size()-1).getX()+"  "+stoke.get(stoke.size()-1).getY()+"  "+nextpoint.getX()+"  "+nextpoint.getY()+"  ");
                    last.setX(mx);
                    last.setY(my);
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add44 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                    stoke.add(last);
                    temp.remove(temp.size() - 1);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 55 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    temp.add(nextpoint);
                }
                else
                {
                    // With two virtual points in a row, last is committed where it is in two
                    // cases. One is when it continues evenly: the gap from pt1 differs from the
                    // previous gap by under 0.1 and the turn at pt1 is under 10 degrees. The other
                    // is when it barely moved. Otherwise nextpoint queues behind it.
                    DanheiPointData pt11 = stoke.get(stoke.size()-2);
                    DanheiPointData pt1 = stoke.get(stoke.size()-1);
                    DanheiPointData pt2 = temp.get(0);
                    double angle1 = Angle3(pt11,pt1,pt2);
                    double length1 = distance(pt11,pt1);
                    double length2 = distance(pt1,pt2);
                     if(Math.abs(length1 - length2) <0.1 && (Math.abs(angle1)<10)){
                         DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add66 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                        stoke.add(last);
                        temp.remove(temp.size() - 1);
                        DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 77 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                        temp.add(nextpoint);
                     }else if((length1 > (length2 + 0.05) * 5) && (length2 < 0.1)){
                        float[] tem = fitLinePoint(pt11, pt1, (float) (length2/length1)+1);
                        DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add88 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                        stoke.add(last);
                        temp.remove(temp.size() - 1);
                        DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 99 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                        temp.add(nextpoint);
                    } else {
                        temp.add(nextpoint);
                    }
                }
            }
            // An ending nextpoint closes the stroke. A real one is committed first; a virtual one
            // only passes its end flag to the newest committed point.
            if(nextpoint.isStroke_end()) {
                if(!nextpoint.isIsvirtual()) {
                    DebugUtil.showError("DrawStroke", "DrawStroke AddStoke21 stoke.add100 " + nextpoint.getX() + "  " + nextpoint.getY() + "  " + nextpoint.getPress() + "  " + nextpoint.isStroke_start() + "  " + nextpoint.isStroke_end() + "  " + nextpoint.isIsvirtual());
                    stoke.add(nextpoint);
                    if (stoke.size() > 0 && stoke.size()>deliveindex) {
                        callback.callback(printPoint(stoke,deliveindex,stoke.size()-1));
                    }
                    deliveindex = 0;
                    temp.clear();
                    stoke.clear();
                }else{
                    DanheiPointData tem = stoke.get(stoke.size()-1);
                    tem.setStroke_end(true);
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add111 "+stoke.size()+"  "+tem.getX()+"  "+tem.getY()+"  "+tem.getPress()+"  "+tem.isStroke_start()+"  "+tem.isStroke_end()+"  "+tem.isIsvirtual());
                    if (stoke.size() > 0 && stoke.size()>deliveindex) {
                        callback.callback(printPoint(stoke,deliveindex,stoke.size()-1));
                    }
                    deliveindex = 0;
                    temp.clear();
                    stoke.clear();
                }
            }
        } else if(temp_count > 1){
            int temp_size = temp_count-1;
            double angle = 0;
            // pt0 is the newest committed point.
            DanheiPointData pt0 = stoke.get(stoke.size()-1);
            // When both are real, three alignments are tried on the points before last, all behind
            // the curve test.
            if(!last.isIsvirtual() && !nextpoint.isIsvirtual()){
                if (getSmoothCurve(temp,1)<=CURVE_MAX_COUNT && temp_count >= 2) {
                    DanheiPointData pt1 = temp.get(0);
                    DanheiPointData pt2 = temp.get(1);
                    // tem and tem1 lie half a segment past pt2 and behind pt1. mx,my is tem minus
                    // pt1, and mx1,my1 is tem1 minus the second-newest pending point; p and p1 are
                    // last and the first pending point moved by those offsets.
                    float[] tem = fitLinePoint(pt1, pt2, 1.5f);
                    float[] tem1 = fitLinePoint(pt1, pt2, -0.5f);
                    float mx = tem[0] - temp.get(0).getX();
                    float my = tem[1] - temp.get(0).getY();
                    float mx1 = tem1[0] - temp.get(temp.size()-2).getX();
                    float my1 = tem1[1] - temp.get(temp.size()-2).getY();
                    DanheiPointData p =  new DanheiPointData();
                    DanheiPointData p1 =  new DanheiPointData();
                    p.setX(temp.get(temp.size()-1).getX() + mx);
                    p.setY(temp.get(temp.size()-1).getY() + my);
                    p1.setX(temp.get(0).getX() + mx1);
                    p1.setY(temp.get(0).getY() + my1);
                    // angle_a1 is the turn at pt2 toward p1, and angle_a2 is the turn at last
                    // toward nextpoint when coming from p. distance1 and distance2 are how far p1
                    // and p lie from pt2 and from last.
                    double angle_a1 = Angle3(pt1,pt2,p1);
                    double angle_a2 = Angle3(p,last,nextpoint);
                    double distance1 = distance(pt2,p1);
                    double distance2 = distance(last,p);
                    // If the two offsets differ by under 0.5 in summed absolute value, their mean
                    // is added to every point before last. Otherwise the offset whose turn is
                    // smaller is used, provided that turn is under 10 degrees and both distances
                    // are under 1.2.
                    if (((Math.abs(mx - mx1) + Math.abs(my - my1)) < 0.5)) {
                        mx = (mx + mx1) / 2;
                        my = (my + my1) / 2;
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() + mx);
                            point.setY(point.getY() + my);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add122 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual()+"  "+temp_size+"  "+temp.size());
                            stoke.add(point);
                        }
                        temp.clear();
                    }else if((Math.abs(angle_a1) < Math.abs(angle_a2)) && (Math.abs(angle_a1)<10) && (distance1 < 1.2) && (distance2 < 1.2)){
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() + mx1);
                            point.setY(point.getY() + my1);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add133 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                        temp.clear();
                    }else if((Math.abs(angle_a2) < Math.abs(angle_a1)) && (Math.abs(angle_a2)<10) && (distance1 < 1.2) && (distance2 < 1.2)){
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() + mx);
                            point.setY(point.getY() + my);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add144 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                        temp.clear();
                    }
                }
                // Points still pending are checked against p3 and p4, the two newest committed
                // points. They are committed unchanged when last keeps turning the same way as the
                // stroke, the turns toward nextpoint seen at p4 and at last share a sign and each
                // exceed 10 degrees, and the combined turn stays under 155; otherwise they are
                // re-spaced.
                if (temp.size() > 0) {
                    DanheiPointData p3 = stoke.get(stoke.size() -2);
                    DanheiPointData p4 = stoke.get(stoke.size() -1);
                    angle = Angle3(p3,p4,last);
                    double angle1 = Angle3(p4,last,nextpoint);
                    double angle2 = Angle3(p3,p4,nextpoint);
                    double angle3 = Angle3(p3,last,nextpoint);
                    if(((angle >= 0 && angle1 >= 0) || (angle <= 0 && angle1 <= 0)) && ((angle2*angle3)>0) && Math.abs(angle2)>10 && Math.abs(angle3)>10 &&Math.abs(angle+angle1)< 155){
                        float[] tem = crossPoint(p3, p4, last, nextpoint);
                        DebugUtil.showError("DrawStroke"," DrawStroke AddStoke21 stoke.add155 cx="+tem[0]+"  cy="+tem[1]);
                        for (int i = 0; i < temp_size; i++) {
                            stoke.add(temp.get(i));
                        }
                    }else {
                        for (int i = 0; i < temp_size; i++) {
                            // Even spacing from p4 toward last; with temp_size 2 the points go to
                            // p4 and to one third of the way to last.
                            float[] tem = fitLinePoint(p4, last, i / (float) (temp_size + 1));
                            point = temp.get(i);
                            point.setX(tem[0]);
                            point.setY(tem[1]);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add166 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                    }
                }
                DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add177 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                stoke.add(last);
                temp.clear();
                if (nextpoint.isStroke_end()) {
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add188 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isStroke_end()+"  "+nextpoint.isIsvirtual());
                    stoke.add(nextpoint);
                    if (stoke.size() > 0 && stoke.size()>deliveindex) {
                        callback.callback(printPoint(stoke,deliveindex,stoke.size()-1));
                    }
                    deliveindex = 0;
                    temp.clear();
                    stoke.clear();
                }else {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 199 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    temp.add(nextpoint);
                }
            }else if(!last.isIsvirtual() && nextpoint.isIsvirtual()){
                float mx = 0;
                float my = 0;
                // Drift test with a tolerance of 0.25. tem, half a step behind the first pending
                // point, is compared with pt0, and tem1, half a step past the second-newest
                // pending point along the segment from the third-newest, is compared with last.
                if(getSmoothCurve(temp,1)<=CURVE_MAX_COUNT && temp_count >= 3) {
                    DanheiPointData pt_temp1 = temp.get(0);
                    DanheiPointData pt_temp2 = temp.get(1);
                    float[] tem = fitLinePoint(pt_temp1, pt_temp2, -0.5f);
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt1 "+pt_temp1.getX()+"  "+pt_temp1.getY()+"  "+pt_temp1.getPress()+"  "+pt_temp1.isStroke_start()+"  "+pt_temp1.isIsvirtual());
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt2 "+pt_temp2.getX()+"  "+pt_temp2.getY()+"  "+pt_temp2.getPress()+"  "+pt_temp2.isStroke_start()+"  "+pt_temp2.isIsvirtual());
                    DanheiPointData pt3 = temp.get(temp.size() - 3);
                    DanheiPointData pt4 = temp.get(temp.size() - 2);
                    float[] tem1 = fitLinePoint(pt3, pt4, 1.5f);
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt3 "+pt3.getX()+"  "+pt3.getY()+"  "+pt3.getPress()+"  "+pt3.isStroke_start()+"  "+pt3.isIsvirtual());
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt4 "+pt4.getX()+"  "+pt4.getY()+"  "+pt4.getPress()+"  "+pt4.isStroke_start()+"  "+pt4.isIsvirtual());
                    mx = tem[0] - pt0.getX();
                    my = tem[1] - pt0.getY();
                    float mx1 = tem1[0] - last.getX();
                    float my1 = tem1[1] - last.getY();
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt0 "+pt0.getX()+"  "+pt0.getY()+"  "+pt0.getPress()+"  "+pt0.isStroke_start()+"  "+pt0.isIsvirtual());
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200##&& mx1= "+tem[0]+"  my1= "+tem[1]+"  mx2= "+tem1[0]+"  my2=   "+tem1[1]);
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200## "+temp_size+"  "+mx+"  "+my+"  "+mx1+"  "+my1);
                    // Matching offsets are averaged and subtracted from the points before last;
                    // for example, x offsets 0.1 and 0.3 differ by 0.2 and shift x by 0.2.
                    if (Math.abs(mx - mx1) < 0.25 && Math.abs(my - my1) < 0.25) {
                        mx = (mx + mx1) / 2;
                        my = (my + my1) / 2;
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() - mx);
                            point.setY(point.getY() - my);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add200 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                        temp.clear();
                    }
                }
                // Otherwise the points before last are committed where they are.
                if (temp.size() > 0) {
                    DanheiPointData p3 = stoke.get(stoke.size() -2);
                    DanheiPointData p4 = stoke.get(stoke.size()-1);
                    fitLinePoint(p3,p4,temp_size / 2);
                    for (int i = 0; i < temp_size; i++) {
                        stoke.add(temp.get(i));
                    }
                }
                DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add211 "+last.getX()+"  "+last.getY()+"  "+last.getPress()+"  "+last.isStroke_start()+"  "+last.isIsvirtual());
                stoke.add(last);
                temp.clear();
                // An ending virtual nextpoint puts its end flag on last, and the stroke is
                // delivered and reset.
                if (nextpoint.isStroke_end()) {
                    angle = nextpoint.getPress();
                    point = stoke.get(stoke.size() - 1);
                    point.setStroke_end(true);
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add222 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    if (stoke.size() > 0 && stoke.size()>deliveindex) {
                        callback.callback(printPoint(stoke,deliveindex,stoke.size()-1));
                    }
                deliveindex = 0;
                temp.clear();
                stoke.clear();
                }else {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 233 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isIsvirtual());
                    temp.add(nextpoint);
                }
            }else if(nextpoint.isStroke_end()) {
                if(!nextpoint.isIsvirtual()){
                    // With a real ending nextpoint, the curve test uses pos 0 and more than three
                    // points. The points before last are shifted by last minus the point half a
                    // step behind the first pending point, then committed.
                    if(getSmoothCurve(temp,0)<=CURVE_MAX_COUNT && temp_count > 3) {
                        float[] tem = fitLinePoint(temp.get(0), temp.get(1),  -0.5f);
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() - tem[0] + last.getX());
                            point.setY(point.getY() - tem[1] + last.getY());
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add244 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                        temp.clear();
                    }
                    // Otherwise they are committed as they are. In this branch last itself is not
                    // committed, but nextpoint is.
                    if (temp.size() > 0) {
                        fitLinePoint(last, nextpoint, temp_size / 2);
                        for (int i = 0; i < temp_size; i++) {
                            stoke.add(temp.get(i));
                        }
                    }
                    DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add255 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isStroke_end()+"  "+nextpoint.isIsvirtual());
                    stoke.add(nextpoint);
                    temp.clear();
                }else{
                    // With a virtual ending nextpoint, the run is fitted to the direction of pt1
                    // and pt2, the two newest committed points, when the curve test passes with at
                    // least three points. Otherwise its points before last go beyond nextpoint on
                    // the line from last at ratios 1, 7/6, 8/6 and so on: last (0,0) and nextpoint
                    // (6,0) give (6,0), (7,0), (8,0).
                    DanheiPointData pt1 = stoke.get(stoke.size()-2);
                    DanheiPointData pt2 = stoke.get(stoke.size()-1);
                    if(getSmoothCurve(temp,1)<=CURVE_MAX_COUNT && temp_count >= 3) {
                        float[] tem = fitLinePoint(pt1, pt2, 1.5f);
                        DanheiPointData first = temp.get(0);
                        DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add266 "+first.getX()+"  "+first.getY()+"  "+first.getPress()+"  "+first.isStroke_start()+"  "+first.isStroke_end()+"  "+first.isIsvirtual());
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            point.setX(point.getX() + tem[0] - first.getX());
                            point.setY(point.getY() + tem[1] - first.getY());
                            stoke.add(point);
                        }
                        temp.clear();
                    }
                    if (temp.size() > 0) {
                        for (int i = 0; i < temp_size; i++) {
                            point = temp.get(i);
                            float[] tem = fitLinePoint(last, nextpoint, i / 6f + 1);
                            point.setX(tem[0]);
                            point.setY(tem[1]);
                            DebugUtil.showError("DrawStroke","DrawStroke AddStoke21 stoke.add277 "+point.getX()+"  "+point.getY()+"  "+point.getPress()+"  "+point.isStroke_start()+"  "+point.isStroke_end()+"  "+point.isIsvirtual());
                            stoke.add(point);
                        }
                    }
                    temp.clear();
                }
                // Both ending paths in this branch deliver and reset.
                if (stoke.size() > 0 && stoke.size()>deliveindex) {
                    callback.callback(printPoint(stoke,deliveindex,stoke.size()-1));
                }
                deliveindex = 0;
                temp.clear();
                stoke.clear();

            }else{
            // When nextpoint does not end a stroke and last is virtual, it just queues.
            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 288 "+nextpoint.getX()+"  "+nextpoint.getY()+"  "+nextpoint.getPress()+"  "+nextpoint.isStroke_start()+"  "+nextpoint.isStroke_end()+"  "+nextpoint.isIsvirtual());
                temp.add(nextpoint);
            }
        }
    }

    // signed turning angle at pt2 in degrees
    public double Angle3(DanheiPointData pt1, DanheiPointData pt2, DanheiPointData pt3) {
        // Takes atan2 of the cross and dot products of the segments pt1→pt2 and pt2→pt3, negated
        // and in degrees, so the result lies between -180 and 180 and a straight line gives 0.
        // Example: (0,0),(1,0),(1,1) has cross 1 and dot 0, so atan2 is 90 and the result is -90.
        // Coincident points give 0.
        float ax = pt1.getX(), ay = pt1.getY(), bx = pt2.getX(), by = pt2.getY(), cx = pt3.getX(), cy = pt3.getY();
        double cosfi = 0, fi = 0;
        float dsx1 = bx - ax;
        float dsx2 = cx - bx;
        float dsy1 = by - ay;
        float dsy2 = cy - by;
        cosfi = dsx1 * dsx2 + dsy1 * dsy2;
        fi = -1 * Math.atan2(dsx1 * dsy2 - dsx2 * dsy1, cosfi) * 180 / 3.141592653589793;
        return fi;
    }

    /**
     * Euclidean distance between the two points.
     */
    public double distance( DanheiPointData pt1,DanheiPointData pt2){
        float ax = pt1.getX(), ay = pt1.getY(), bx = pt2.getX(), by = pt2.getY();
        float dx = bx-ax;
        float dy = by - ay;
        double distance = Math.sqrt(dx * dx + dy * dy);
        return distance;
    }
    /**
     * Intersects the infinite lines through pa1,pa2 and pb1,pb2 in slope-intercept form, with
     * equal x meaning a vertical line. Two vertical lines or equal slopes yield (0,0). Example:
     * (0,0)-(1,1) and (0,2)-(2,0) have slopes 1 and -1 and intercepts 0 and 2, so x = (2-0)/(1+1)
     * = 1 and y = 1.
     */
    public float[] crossPoint( DanheiPointData pa1,DanheiPointData pa2,DanheiPointData pb1, DanheiPointData pb2) {
        float[] pt = new float[2];

        if((pa1.getX() == pa2.getX()) && (pb1.getX() == pb2.getX())){
            pt[0] = (pa1.getX() + pb1.getX())/2;
            pt[1] = (pa1.getY() + pb1.getY())/2;
            pt[0] = 0;
            pt[1] = 0;
        } else if(pa1.getX() == pa2.getX()){
            float b2 = (pb2.getY() - pb1.getY()) / (pb2.getX() - pb1.getX());
            float b1 = pb1.getY() - b2*pb1.getX();
            pt[0] = pa1.getX();
            pt[1] = b2*pt[0] + b1;
        }else if(pb1.getX() == pb2.getX()){
            float k1 = (pa1.getY() - pa2.getY()) / (pa1.getX() - pa2.getX());
            float b1 = pa1.getY() - k1*pa1.getX();
            pt[0] = pb1.getX();
            pt[1] = k1*pt[0] + b1;
        }else {
            float k1 = (pa1.getY() - pa2.getY()) / (pa1.getX() - pa2.getX());
            float k2 = (pb1.getY() - pb2.getY()) / (pb1.getX() - pb2.getX());
            float b1 = pa1.getY() - k1*pa1.getX();
            float b2 = pb1.getY() - k2*pb1.getX();
            if (k1 == k2) {
                pt[0] = 0;
                pt[1] = 0;
            } else {
                pt[0] = (b2 - b1) / (k1 - k2);
                pt[1] = k1 * pt[0] + b1;
            }
        }
        return pt;
    }
    /**
     * Highest getSmoothCurve score at which the AddStoke methods take their whole-run alignment
     * shortcuts. A list of two or fewer points scores 1, so it always qualifies.
     */
    final int CURVE_MAX_COUNT = 2;
    /**
     * Reshapes horseList in place in three passes over windows of three or four points, then
     * scores sharp or uneven turns. pos keeps the final pos points out of most tests: callers pass
     * 1 to spare the newest pending point and 0 to include it. Moving a point also moves the
     * shared object the callers then commit.
     */
    public int getSmoothCurve(List<DanheiPointData> horseList,int pos){
        DebugUtil.showError("DrawStroke","DrawStroke##" + " getSmoothCurve "+horseList.size()+"  "+pos);
        int m_retcount = 0;
        if(horseList.size() <=2) return 1;
        // Pass one looks for one outsized gap in a four-point window. i runs while i < size-1-pos,
        // and a window needs i+2 < size.
        if(horseList.size() >= 4){
            for (int i = 1; i < horseList.size()-1-pos ; i++) {
                if((i+2) >= horseList.size()) continue;
                DanheiPointData pt1 = horseList.get(i-1);
                DanheiPointData pt2 = horseList.get(i);
                DanheiPointData pt3 = horseList.get(i+1);
                DanheiPointData pt4 = horseList.get(i+2);
                boolean jujue = false;
                double distance12 = distance(pt1, pt2);
                double distance23 = distance(pt2, pt3);
                double distance10 = distance(pt3, pt4);
                double angle = Math.abs(Angle3(pt1, pt2, pt3)+Angle3(pt2, pt3, pt4));
                if ((angle < 100)) {
                    // When the middle gap exceeds ten times the outer gaps plus 0.5 and the window
                    // turns under 100 degrees overall, pt3 and every later point up to index
                    // size-pos-1 move by pt3 minus tem. tem lies on pt1→pt2 at ratio
                    // (d12+d34)/2/d23; gaps 0.1, 20, 0.1 pass, since 20 > 7, and give ratio 0.005.
                    if (distance23 > (distance12+distance10+0.5)*10) {
                        float[] tem = fitLinePoint(pt1, pt2, (float) ((distance12+distance10)/2.0/distance23));
                        float dx = tem[0] - pt3.getX();
                        float dy = tem[1] - pt3.getY();
                        for (int j = i+1; j < horseList.size()-pos; j++) {
                            DanheiPointData tem_point = horseList.get(j);
                            tem_point.setX(horseList.get(j).getX() - dx);
                            tem_point.setY(horseList.get(j).getY() - dy);
                        }
                        jujue = true;
                    }
                }
                // Otherwise, when the last gap is the outsized one, pt4 and the points after it
                // move by pt3 minus pt1 + 2·(pt2−pt1).
                if ((distance10 > (distance12+distance23+0.5)*10) && jujue == false) {
                    float[] tem = fitLinePoint(pt1, pt2, 2);
                    float dx = tem[0] - pt3.getX();
                    float dy = tem[1] - pt3.getY();
                    for (int j = i+2; j < horseList.size()-pos; j++) {
                        DanheiPointData tem_point = horseList.get(j);
                        tem_point.setX(horseList.get(j).getX() - dx);
                        tem_point.setY(horseList.get(j).getY() - dy);
                    }
                }
            }
        }
        // Pass two looks at each interior point with its two neighbours, for i up to size-pos-1.
        if(horseList.size() >= 3) {
            for (int i = 1; i < horseList.size()-pos; i++) {
                if((i+1) >= horseList.size()) continue;
                DanheiPointData pt1 = horseList.get(i - 1);
                DanheiPointData pt2 = horseList.get(i);
                DanheiPointData pt3 = horseList.get(i + 1);
                double distance1 = distance(pt1,pt2);
                double distance2 = distance(pt2,pt3);
                double distance3 = distance(pt1,pt3);
                double angle12 = Angle3(pt1,pt2,pt3);
                // A tiny hook (both gaps under 0.05, a turn of 40 to 90 degrees) or a spike out
                // and back puts the middle point at its neighbours' midpoint. Spike example:
                // (0,0),(0,1),(0.1,0) has d13 0.1, so the limit is 0.5; the gaps are about 1 and
                // the turn about 174, so (0,1) becomes (0.05,0).
                if((distance1 < 0.05) && (distance2 < 0.05)&& (Math.abs(angle12) > 40)&& (Math.abs(angle12) <= 90)){
                    float x12 = (horseList.get(i-1).getX() + horseList.get(i+1).getX())/2;
                    float y12 = (horseList.get(i-1).getY() + horseList.get(i+1).getY())/2;
                    pt2.setX(x12);
                    pt2.setY(y12);
                    horseList.get(i).setX(pt2.getX());
                    horseList.get(i).setY(pt2.getY());
                }else if((distance1 > (distance3+0.1)*2.5) && (distance2 > (distance3+0.1)*2.5) && (Math.abs(angle12) > 80)) {
                    float x13 = (horseList.get(i-1).getX() + horseList.get(i+1).getX())/2;
                    float y13 = (horseList.get(i-1).getY() + horseList.get(i+1).getY())/2;
                    pt2.setX(x13);
                    pt2.setY(y13);
                    horseList.get(i).setX(pt2.getX());
                    horseList.get(i).setY(pt2.getY());
                }

            }
        }
        // Pass three works on windows pt1..pt4 at indices i-2..i+1; its four reshapes below apply
        // only when pt1 and pt4 are less than 10 apart.
        if(horseList.size() >= 4){
            for (int i = 2; i < horseList.size()-pos ; i++) {
                if((i+1) >= horseList.size()) continue;
                DanheiPointData pt1 = horseList.get(i-2);
                DanheiPointData pt2 = horseList.get(i-1);
                DanheiPointData pt3 = horseList.get(i);
                DanheiPointData pt4 = horseList.get(i+1);
                double distance12 = distance(pt1, pt2);
                double distance23 = distance(pt2, pt3);
                double distance10 = distance(pt3, pt4);
                double length13 = distance(pt2,pt4);
                double length14 = distance(pt1,pt3);
                double length15 = distance(pt1,pt4);
                double angle24 = Angle3(pt1, pt2, pt3);
                double angle34 = Angle3(pt2, pt3, pt4);
                double angle25 = Angle3(pt1,pt2,pt4);
                double angle45 = Angle3(pt1,pt3,pt4);
                if(length15 < 10){
                    // A short middle gap between long outer ones, whose straight-through turns
                    // stay under 30 degrees while the actual turns exceed 30, is handled here. If
                    // angle25 and angle45 differ in sign, pt2 goes 0.6 of the way from pt1 toward
                    // pt2 and pt3 0.4 of the way toward pt4.
                    if(((distance12 + distance10) > 5.5*distance23)&& (Math.abs(angle25) < 30)&& (Math.abs(angle45) < 30)&& (Math.abs(angle24) > 30)&& (Math.abs(angle34) > 30)){
                        if((angle25*angle45) < 0) {
                            float[] tem1 = fitLinePoint(pt1, pt2, 0.6f);
                            float[] tem2 = fitLinePoint(pt3, pt4, 0.4f);
                            pt2.setX(tem1[0]);
                            pt2.setY(tem1[1]);
                            pt3.setX(tem2[0]);
                            pt3.setY(tem2[1]);
                        }
                        horseList.get(i-1).setX(pt2.getX());
                        horseList.get(i-1).setY(pt2.getY());
                        horseList.get(i).setX(pt3.getX());
                        horseList.get(i).setY(pt3.getY());
                    }else if(((distance12 + distance23 + distance10)<0.2)&&(distance12 < 0.1)&&(distance23 < 0.1)&&(distance10 < 0.1)&&(length15 < 0.1)){
                        float[] tem1 = fitLinePoint(pt1,pt4,1/3f);
                        float[] tem2 = fitLinePoint(pt1,pt4,2/3f);
                        pt2.setX(tem1[0]);
                        pt2.setY(tem1[1]);
                        pt3.setX(tem2[0]);
                        pt3.setY(tem2[1]);
                        horseList.get(i-1).setX(pt2.getX());
                        horseList.get(i-1).setY(pt2.getY());
                        horseList.get(i).setX(pt3.getX());
                        horseList.get(i).setY(pt3.getY());
                    } else if((length13 < 0.5) && (Math.abs(angle24)>80) && (Math.abs(angle34) > 80)){
                        float[] tem1 = fitLinePoint(pt1,pt4,1/3f);
                        float[] tem2 = fitLinePoint(pt1,pt4,2/3f);
                        pt2.setX(tem1[0]);
                        pt2.setY(tem1[1]);
                        pt3.setX(tem2[0]);
                        pt3.setY(tem2[1]);
                        horseList.get(i-1).setX(pt2.getX());
                        horseList.get(i-1).setY(pt2.getY());
                        horseList.get(i).setX(pt3.getX());
                        horseList.get(i).setY(pt3.getY());
                     }else if(((distance23 > 0.1 )&&(distance10 > 0.1))&&(Math.abs(angle24 + angle34)< 40)&&(Math.abs(angle24) + Math.abs(angle34))> 200){
                        float[] tem1 = fitLinePoint(pt1,pt4,1/3f);
                        float[] tem2 = fitLinePoint(pt1,pt4,2/3f);
                        pt2.setX(tem1[0]);
                        pt2.setY(tem1[1]);
                        pt3.setX(tem2[0]);
                        pt3.setY(tem2[1]);
                        horseList.get(i-1).setX(pt2.getX());
                        horseList.get(i-1).setY(pt2.getY());
                        horseList.get(i).setX(pt3.getX());
                        horseList.get(i).setY(pt3.getY());
                    }
                }
                // At i 3 the window starts at index 1. That point is moved half a segment behind
                // pt2 along pt3→pt2 when pt2 turns over 40 degrees but pt3 under 20.
                if(i == 3){
                    if((distance12 > 0.02) && (distance23 > 0.1) && (distance10 > 0.1)&&(Math.abs(angle24) > 40)&&(Math.abs(angle34) < 20)){
                        float[] tem1 = fitLinePoint(pt2,pt3,-0.5f);
                        pt1.setX(tem1[0]);
                        pt1.setY(tem1[1]);
                        horseList.set(i-2, pt1);
                    }
                }
                // For the last window tested, pt4 is index size-pos. With pos 1 that is the newest
                // point, moved half a segment past pt3 when pt3 turns over 40 and pt2 under 20;
                // with pos 0 the skip above means this window never runs.
                if(i == horseList.size()-1-pos){
                    if((distance12 > 0.1) && (distance23 > 0.1) && (distance10 > 0.02)&&(Math.abs(angle34) > 40)&&(Math.abs(angle24) < 20)){
                        float[] tem1 = fitLinePoint(pt2,pt3,1.5f);
                        pt4.setX(tem1[0]);
                        pt4.setY(tem1[1]);
                        horseList.set(i+1, pt4);
                    }
                }


            }
        }
        // Pass four scores interior points for i below size-1-pos. A turn of 40 degrees or more
        // adds one when its two gaps sum over 1, and then the unevenness tests below apply. A
        // first gap over 20 adds three unless an uneven sharp turn already ended that step.
        if(horseList.size() >= 3) {
            for (int i = 1; i < horseList.size() - 1 - pos; i++) {
                if((i+1) >= horseList.size()) continue;
                DanheiPointData pt1 = horseList.get(i - 1);
                DanheiPointData pt2 = horseList.get(i);
                DanheiPointData pt3 = horseList.get(i + 1);
                double distance1 = distance(pt1, pt2);
                double dl2 = distance(pt2, pt3);
                double angle12 = Angle3(pt1, pt2, pt3);
                if ((Math.abs(angle12) >= 40)&&((distance1+dl2) > 1)){
                    m_retcount = m_retcount + 1;
                }
                // A sharp turn between uneven gaps adds two more past five times, else one more
                // past twice, and skips the remaining tests. Example: a 90° turn with gaps 2 and
                // 0.5 scores 1 for total length and 1 for unevenness (2.05 > 1.1), giving 2, which
                // is still within CURVE_MAX_COUNT.
                if ((Math.abs(angle12) >= 40)&&(((distance1+0.05) > (dl2+0.05)*5)||((dl2+0.05) > (distance1+0.05)*5))){
                    m_retcount = m_retcount + 2;
                    continue;
                }
                if ((Math.abs(angle12) >= 40)&&(((distance1+0.05) > (dl2+0.05)*2)||((dl2+0.05) > (distance1+0.05)*2))){
                    m_retcount = m_retcount + 1;
                    continue;
                }
                if (distance1 > 20){
                    m_retcount =m_retcount + 3;
                }
            }
        }

        return m_retcount;
    }
}
