/*
 * Turns a stream of input points into strokes and hands committed points to a PointCallback.
 * Decode drops origin points that do not end a stroke and feeds the rest to DrawStroke, which
 * holds each point back one step so it can flag its predecessor as a stroke end. Released points
 * wait in temp until AddStoke01, AddStoke11 or AddStoke21, chosen by the size of the current
 * stroke stoke, move them into stoke, often after repositioning them. A released stroke start
 * flushes temp through AddStokeX, archives stoke into stokes and starts over. State persists in
 * fields across Decode calls, so points must arrive in order.
 */
package com.dalrilor.bibinotes.blemanager;

import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.iface.PointCallback;
import com.dalrilor.bibinotes.model.DanheiPointData;
import com.dalrilor.bibinotes.model.PointData;

import java.util.ArrayList;
import java.util.List;

/**
 * Points move one way: temp_store (the one-point holdback), then temp (pending), then stoke (the
 * current stroke, read by the callback), then a copy in stokes once a new stroke starts. The
 * AddStoke methods take stoke and temp as parameters, but DrawStroke always passes these same
 * fields, so changes made through the parameters land in the shared lists.
 */
public class DanheiDecodeManager1 {

    List<PointData> points = new ArrayList<>();

    int stokes_count = 0;
    /**
     * Size snapshots that DrawStroke and each AddStoke method rewrite on entry and then treat as
     * fixed while the lists grow or shrink. AddStokeX sets stoke_count only at its start, so after
     * it returns DrawStroke still sees the size stoke had before the flush.
     */
    int stoke_count = 0;
    int temp_count = 0;


    /**
     * Holds at most one point: DrawStroke removes the old entry before adding the new one, or adds
     * only when the list is empty. That one-step delay lets a following stroke start or end marker
     * flag the held point as a stroke end before it is processed.
     */
    List<DanheiPointData> temp_store = new ArrayList<>();
    /**
     * Pending points of the current stroke not yet committed to stoke. The AddStoke methods treat
     * its last entry as lastpoint and the newly released point as tempadd, and many paths leave
     * tempadd as the only entry for the next call.
     */
    List<DanheiPointData> temp = new ArrayList<>();

    /**
     * Copies of finished strokes, added by DrawStroke when a stroke start is released and stoke
     * was not empty before the flush.
     */
    List<List<DanheiPointData>> stokes = new ArrayList<>();
    /**
     * Points committed to the current stroke; DrawStroke picks AddStoke01, AddStoke11 or
     * AddStoke21 by whether it holds zero, one or more points, and the callback receives slices of
     * it starting at deliveindex.
     */
    List<DanheiPointData> stoke = new ArrayList<>();
    List<DanheiPointData> stokesend = new ArrayList<>();
    /**
     * Index in stoke of the first point the callback has not yet been given. Decode sets it to
     * size - 1, so the newest point is withheld until a later batch; it is reset to 0 whenever
     * stoke is cleared.
     */
    int  deliveindex = 0;

    /**
     * Processes one batch of points in order, then delivers the committed points not yet sent
     * except the newest one in stoke, which waits for a later batch or for the stroke to close.
     * The parameter hides the field of the same name, so the field is not touched here.
     */
    public void Decode(List<PointData> points, PointCallback callback) {

        for (int i = 0; i < points.size(); i++) {
            // Skips points at exactly (0, 0) unless they carry the end flag; an end-flagged point
            // at the origin is passed on because DrawStroke treats it as a marker that closes the
            // held point's stroke.
            if (points.get(i).isStroke_end() || points.get(i).getX() != 0 || points.get(i).getY() != 0) {
                DrawStroke(new DanheiPointData(points.get(i)),callback);
            }
        }

        // Example: stoke holds 5 points and deliveindex is 0, so indices 0 to 3 are delivered and
        // deliveindex becomes 4; index 4 goes out next time. With 1 point and deliveindex 0 the
        // slice is empty. The callback gets a subList view backed by stoke, not a copy.
        if(stoke.size()>0 && deliveindex < stoke.size())
        {
           callback.callback(stoke.subList(deliveindex,stoke.size()-1));
           deliveindex = stoke.size()-1;
        }
    }

    // Each point is held back by one step so the previous one can be marked as a stroke end.
    public void DrawStroke(DanheiPointData point,PointCallback callback) {
        // Log line with the raw coordinates, the coordinates divided by 0.021167f, pressure, the
        // start, end and virtual flags as 0 or 1, and the current stroke size.
        DebugUtil.showError("DrawStroke##DrawStroke#@",point.getX()+","+point.getY()+","+point.getX()/0.021167f+","+point.getY()/0.021167f+","+point.getPress()+","+(point.isStroke_start()?1:0)+","+(point.isStroke_end()?1:0)+","+(point.isIsvirtual()?1:0)+","+stoke.size()+",");
        // Placeholder; it is replaced by the held point below whenever processing continues past
        // the empty-buffer return.
        DanheiPointData tempadd = new DanheiPointData();
        // A held point exists: release it as tempadd for processing and decide whether the
        // incoming point replaces it in the buffer.
        if (temp_store.size() > 0) {
            tempadd = temp_store.get(0);
            temp_store.remove(0);
            // The incoming point is buffered unless it is an end marker at the origin. If it
            // starts a new stroke, the released point is the last of the old stroke and gets the
            // end flag.
            if (!point.isStroke_end() || point.getX() != 0 || point.getY() != 0) {
                if(point.isStroke_start())
                    tempadd.setStroke_end(true);
                temp_store.add(point);
            }
            else {
                // An end marker at (0, 0) is not buffered; it only flags the released point as a
                // stroke end, leaving the buffer empty so the next point is merely held.
                tempadd.setStroke_end(true);
            }
        } else {
            // Empty buffer: the point is held only if it lacks the end flag and both coordinates
            // are non-zero; for example (0, 5) is not held here, although the first branch would
            // have held it. Nothing is processed on this call.
            if (!point.isStroke_end() && point.getX() != 0 && point.getY() != 0) {
                temp_store.add(point);
            }
            return;
        }

        // Snapshot sizes before any change; the branch below and the dispatch use these values,
        // not the live sizes.
        stoke_count = stoke.size();
        temp_count = temp.size();

        // The released point opens a new stroke, so the old one is closed in this order: flush
        // pending points, archive, deliver the tail, then clear both lists and start temp with the
        // released point. Clearing before delivering would lose the tail.
        if (tempadd.isStroke_start()) {
            if (temp_count > 0) {
                // The flush runs while stoke still holds the old stroke, because AddStokeX anchors
                // the pending run to its last committed points.
                AddStokeX(stoke, temp);
            }
            // stoke_count is the size from before the flush; when it is 0 AddStokeX commits
            // nothing, so empty strokes are never archived.
            if (stoke_count > 0) {
                stokes.add(new ArrayList<>(stoke));
            }
            // Unlike Decode, the slice runs to the last committed point, since stoke is cleared
            // right after.
            if(stoke.size()>0 && deliveindex < stoke.size())
            {
                callback.callback(stoke.subList(deliveindex,stoke.size()));
            }
            // deliveindex and both lists reset together, so the next stroke's first slice starts
            // at index 0.
            deliveindex = 0;
            temp.clear();
            stoke.clear();
            // The stroke start waits in temp; the handler chosen on the next release decides
            // whether and where it is committed.
            temp.add(tempadd);
        } else {
            // Dispatch by the snapshot sizes: with both lists empty the point just waits;
            // otherwise the size of stoke picks the handler. Each handler reads temp's last entry,
            // so it needs temp to hold at least one point when called.
            if (temp_count == 0 && stoke_count == 0) {
                temp.add(tempadd);
            } else if (stoke_count == 0) {
                AddStoke01(stoke, temp, tempadd);
            } else if (stoke_count == 1) {
                AddStoke11(stoke, temp, tempadd);
            } else {
                AddStoke21(stoke, temp, tempadd);
            }
        }
    }

    /**
     * Point on the line through pointStart and pointEnd at the given fraction: 0 gives pointStart,
     * 1 gives pointEnd, values above 1 or below 0 extrapolate. Example: start (0, 0), end (2, 4),
     * percent 1.5 gives (3, 6), half a segment past the end; -0.5 gives (-1, -2). Neither input is
     * changed.
     */
    public float[] fitLinePoint(DanheiPointData pointStart, DanheiPointData pointEnd, float percent) {
        float[] fl = new float[2];
        fl[0] = pointStart.getX() * (1 - percent) + pointEnd.getX() * percent;
        fl[1] = pointStart.getY() * (1 - percent) + pointEnd.getY() * percent;
        return fl;
    }

    /**
     * Flushes temp into stoke when a stroke start arrives; DrawStroke calls it only with temp
     * non-empty. With no committed points the pending run is dropped; otherwise it is either
     * translated into place as a whole or rebuilt from the committed points, depending on how
     * smooth getSmoothCurve finds it.
     */
    public void AddStokeX(List<DanheiPointData> stoke, List<DanheiPointData> temp) {
        stoke_count = stoke.size();
        temp_count = temp.size();


        // The last pending point gets the end flag first, so it carries the flag wherever it is
        // committed.
        temp.get(temp_count - 1).setStroke_end(true);
        DanheiPointData lastPoint = temp.get(temp_count - 1);
        DanheiPointData tempadd = new DanheiPointData();

        // More than 9386 pending points leave both lists as they are; lastPoint keeps the end flag
        // set above.
        if (temp_count > 9386) {
            return;
        } else {
            // No committed point to anchor to, so the pending points are discarded.
            if (stoke_count == 0) {
                temp.clear();
                stoke = new ArrayList<>();
            } else if (stoke_count == 1) {
                // One committed point (point1) anchors the run. The last pending point is left out
                // of smoothing (offset 1).
                DanheiPointData point1 = stoke.get(stoke_count - 1);
                int smoothCount = getSmoothCurve(temp, 1);
                // If smoothing reports at most two bad turns and the point half a step before
                // temp[0], projected back along temp[0]→temp[1], lies within 0.2 of point1 on both
                // axes, the run already joins the anchor and all but lastPoint are committed
                // unmoved.
                if (smoothCount <= 2 && temp_count >= 3) {
                    float[] fa = fitLinePoint(temp.get(0), temp.get(1), -0.5f);
                    float l1x = fa[0] - point1.getX();
                    float l1y = fa[1] - point1.getY();
                    if (Math.abs(l1x) < 0.2 && Math.abs(l1y) < 0.2) {
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData point = temp.get(j);
                            stoke.add(point);
                        }
                        temp.clear();
                    }
                }

                // Otherwise each pending point but the last becomes part of a small diagonal ramp:
                // x starts at point1's x and y at lastPoint's y, each rising 0.02 per step, so j =
                // 2 sits at (point1.x + 0.04, lastPoint.y + 0.04).
                if (temp.size() > 0) {
                    for (int j = 0; j < temp_count - 1; j++) {
                        DanheiPointData point = temp.get(j);
                        point.setX(point1.getX() + j*0.02f);
                        point.setY(lastPoint.getY() + j*0.02f);
                        stoke.add(point);
                    }
                }
                // lastPoint, carrying the end flag, is committed in both cases.
                stoke.add(lastPoint);
                temp.clear();
            } else {
                // Two or more committed points: point1 and point2 are the last two, and the whole
                // run, lastPoint included, takes part in smoothing (offset 0).
                DanheiPointData point1 = stoke.get(stoke_count - 2),
                        point2 = stoke.get(stoke_count - 1);
                int smoothCount = getSmoothCurve(temp, 0);
                // For more than three pending points with a smooth enough run, the run is
                // translated as one so temp[0] lands half a segment past point2 along
                // point1→point2, keeping its shape, and every point including lastPoint is
                // committed.
                if (smoothCount <= 2 && temp_count > 3) {
                    float[] fa = fitLinePoint(point1, point2, 1.5f);
                    DanheiPointData point3 = temp.get(0);
                    for (int j = 0; j < temp_count; j++) {
                        DanheiPointData pointadd = temp.get(j);
                        pointadd.setX(pointadd.getX() + fa[0] - point3.getX());
                        pointadd.setY(pointadd.getY() + fa[1] - point3.getY());
                        DebugUtil.showInfo("DrawStroke","DrawStroke AddStokeX stoke.add22 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                        stoke.add(pointadd);
                    }
                    temp.clear();
                }

                // A single real pending point is committed as is. After the translation above temp
                // is empty, so neither branch adds anything more.
                if (!lastPoint.isIsvirtual() && temp.size() == 1) {
                    stoke.add(lastPoint);
                } else {
                    if (temp.size() > 0) {
                        for (int j = 0; j < temp_count; j++) {
                            DanheiPointData tempadd3 = temp.get(j);
                            // Otherwise each pending point is moved onto the line extending
                            // point1→point2, an eighth of a segment further per step. Example:
                            // point1 (1, 1), point2 (2, 1) give (2, 1), (2.125, 1), (2.25, 1) for
                            // j = 0, 1, 2.
                            float[] fa = fitLinePoint(point1, point2, 1 + (float) j / 8f);
                            // Positions with a negative coordinate are skipped and that point is
                            // not committed.
                            if (!(fa[0] < 0 || fa[1] < 0)) {
                                float vx = fa[0];
                                float vy = fa[1];
                                tempadd3.setX(vx);
                                tempadd3.setY(vy);
                                DebugUtil.showInfo("DrawStroke","DrawStroke AddStokeX stoke.add44 "+tempadd3.getX()+"  "+tempadd3.getY()+"  "+tempadd3.getPress()+"  "+tempadd3.isStroke_start()+"  "+tempadd3.isIsvirtual());
                                stoke.add(tempadd3);
                            }
                        }
                    }
                }
                temp.clear();
            }
        }
    }

    /**
     * Handles a released point while the stroke has no committed points yet, so the first
     * committed point gets the start flag here. Cases split on temp's size and on whether
     * lastpoint (temp's last entry) and tempadd (the released point) are virtual; virtual pending
     * points are mostly moved or left waiting rather than committed where they were read.
     */
    public void AddStoke01(List<DanheiPointData> stoke, List<DanheiPointData> temp, DanheiPointData tempadd) {

        stoke_count = stoke.size();
        temp_count = temp.size();

        DanheiPointData lastpoint = temp.get(temp_count - 1);
        DanheiPointData tempaddnew = new DanheiPointData();

        // A single pending point: a real one becomes the stroke's first committed point and
        // tempadd takes its place in temp.
        if (temp_count == 1) {
            if (!lastpoint.isIsvirtual()) {
                lastpoint.setStroke_start(true);
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add11 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.remove(temp.size() - 1);
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 tempadd22 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                temp.add(tempadd);
            } else {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 tempadd33 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                // A virtual pending point stays; tempadd queues behind it and inherits its start
                // flag.
                if(lastpoint.isStroke_start())
                    tempadd.setStroke_start(true);
                temp.add(tempadd);
            }
            // A real end point is also committed at once while staying in temp, so the stroke's
            // last committed point is tempadd.
            if (tempadd.isStroke_end() && !tempadd.isIsvirtual()) {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add44 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                stoke.add(tempadd);
            }
        } else if (temp_count > 1) {
            int smoothCount = 0;
            if (!lastpoint.isIsvirtual() && !tempadd.isIsvirtual()) {
                smoothCount = getSmoothCurve(temp, 1);
                // For at least three pending points with at most two bad turns after smoothing all
                // but the last, every point but lastpoint moves back by half the vector from the
                // second-to-last pending point to lastpoint and is committed. Example: (1, 0) then
                // lastpoint (2, 0) give fa (2.5, 0) and a shift of (-0.5, 0).
                if (smoothCount <= 2 && temp_count >= 3) {
                    float[] fa = fitLinePoint(temp.get(temp.size() - 2), temp.get(temp.size() - 1), 1.5f);
                    for (int j = 0; j < temp_count - 1; j++) {
                        DanheiPointData pointadd = temp.get(j);
                        pointadd.setX(pointadd.getX() - fa[0] + lastpoint.getX());
                        pointadd.setY(pointadd.getY() - fa[1] + lastpoint.getY());
                        DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add55 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                        stoke.add(pointadd);
                    }
                    temp.clear();
                }
                // Whatever is still pending, lastpoint included, is laid out behind lastpoint on
                // the line through lastpoint and tempadd, half a segment apart. Example with
                // temp_count 3, lastpoint (2, 0) and tempadd (3, 0): fractions -2.5, -2 and -1.5
                // give x = -0.5, 0 and 0.5. The last pass moves lastpoint itself, so earlier
                // passes use its original position.
                for (int j = 0; j < temp.size(); j++) {
                    DanheiPointData tempadd2 = temp.get(j);
                    float[] fa = fitLinePoint(lastpoint, tempadd, -1 - (float) (temp_count - j - 1 + 1) / 2f);
                    tempadd2.setX(fa[0]);
                    tempadd2.setY(fa[1]);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add66 "+tempadd2.getX()+"  "+tempadd2.getY()+"  "+tempadd2.getPress()+"  "+tempadd2.isStroke_start()+"  "+tempadd2.isIsvirtual());
                    stoke.add(tempadd2);
                }
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add77 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                // lastpoint is committed after the run; then an end tempadd closes the stroke,
                // otherwise it becomes the only pending point.
                stoke.add(lastpoint);
                temp.clear();
                if (tempadd.isStroke_end()) {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add88 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                } else {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 tempadd99 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    temp.add(tempadd);
                }
            } else if (!lastpoint.isIsvirtual() && tempadd.isIsvirtual()) {
                smoothCount = getSmoothCurve(temp, 1);
                if (smoothCount <= 2 && temp_count > 3) {
                    int l = temp.size();
                    float[] fa = fitLinePoint(temp.get(l - 2), temp.get(l - 1), 1.5f);
                    for (int j = 0; j < temp_count - 1; j++) {
                        DanheiPointData pointadd = temp.get(j);
                        pointadd.setX(pointadd.getX() - fa[0] + lastpoint.getX());
                        pointadd.setY(pointadd.getY() - fa[1] + lastpoint.getY());
                        DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add100 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                        stoke.add(pointadd);
                    }
                }
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add111 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.clear();
                // A virtual end point is not committed at its own position: the last committed
                // point (lastpoint) takes its pressure and the end flag and is appended again.
                if (tempadd.isStroke_end()) {
                    float press = tempadd.getPress();
                    tempadd = stoke.get(stoke.size() - 1);
                    tempadd.setPress(press);
                    tempadd.setStroke_end(true);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add122 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                } else {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 tempadd133 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    temp.add(tempadd);
                }
            } else if (tempadd.isStroke_end()) {
                if (!tempadd.isIsvirtual()) {
                    smoothCount = getSmoothCurve(temp, 0);
                    // Here the translation needs only two pending points, includes lastpoint in
                    // smoothing, and commits all but lastpoint.
                    if (smoothCount <= 2 && temp_count > 1) {
                        float[] fa = fitLinePoint(temp.get(temp.size() - 2), temp.get(temp.size() - 1), 1.5f);
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            pointadd.setX(pointadd.getX() - fa[0] + lastpoint.getX());
                            pointadd.setY(pointadd.getY() - fa[1] + lastpoint.getY());
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add144 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                        temp.clear();
                    }
                    // If no translation happened, only temp[0] is committed, placed 0.05 less than
                    // tempadd on each axis; the other pending points stay in temp.
                    if (temp.size() > 0) {
                        DanheiPointData tempadd4 = temp.get(0);
                        tempadd4.setX(tempadd.getX()-0.05f);
                        tempadd4.setY(tempadd.getY()-0.05f);
                        DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add155 "+tempadd4.getX()+"  "+tempadd4.getY()+"  "+tempadd4.getPress()+"  "+tempadd4.isStroke_start()+"  "+tempadd4.isIsvirtual());
                        stoke.add(tempadd4);
                    }
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 stoke.add166 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                }
            } else {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke01 tempadd177 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                temp.add(tempadd);
            }
        }
    }

    /**
     * Same case layout as AddStoke01, for a stroke with exactly one committed point, which serves
     * as the anchor (tempaddlast) that pending runs are matched or interpolated against.
     */
    public void AddStoke11(List<DanheiPointData> stoke, List<DanheiPointData> temp, DanheiPointData tempadd) {
        stoke_count = stoke.size();
        temp_count = temp.size();

        DanheiPointData lastpoint = temp.get(temp_count - 1);
        DanheiPointData tempaddnew = new DanheiPointData();

        if (temp_count == 1) {
            // A real pending point is committed and tempadd takes its place in temp.
            if (!lastpoint.isIsvirtual()) {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add11 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.remove(temp.size() - 1);
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd22 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                temp.add(tempadd);
            } else if (!tempadd.isIsvirtual()) {
                DanheiPointData tempaddlast = stoke.get(stoke_count - 1);
                lastpoint.setX((tempaddlast.getX() + tempadd.getX()) / 2);
                lastpoint.setY((tempaddlast.getY() + tempadd.getY()) / 2);
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add33 "+tempaddlast.getX()+"  "+tempaddlast.getY()+"  "+tempadd.getX()+"  "+tempadd.getY()+"  ");
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add44 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.remove(temp.size() - 1);
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd55 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                temp.add(tempadd);
            } else {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd66 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                temp.add(tempadd);
            }
            // A real end point is committed right away, as in AddStoke01.
            if (tempadd.isStroke_end() && !tempadd.isIsvirtual()) {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add77 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                stoke.add(tempadd);
            }
        } else if (temp_count > 1) {

            DanheiPointData tempaddlast = stoke.get(stoke_count - 1);

            if (!lastpoint.isIsvirtual() && !tempadd.isIsvirtual()) {
                int smoothCount = getSmoothCurve(temp, 1);
                // Both real with at least two pending points, the last spared by smoothing. fa1
                // extends the run half a step before temp[0] and fa2 half a step past the last
                // pending point; l1 is how far fa1 misses the anchor, l2 how far fa2 misses
                // tempadd.
                if (smoothCount <= 2 && temp_count >= 2) {

                    DanheiPointData p0 = temp.get(0),
                            p1 = temp.get(1);
                    float[] fa1 = fitLinePoint(p0, p1, -0.5f);
                    DanheiPointData p2 = temp.get(temp.size() - 2);
                    DanheiPointData p3 = temp.get(temp.size() - 1);
                    float[] fa2 = fitLinePoint(p2, p3, 1.5f);
                    float l1x = fa1[0] - tempaddlast.getX();
                    float l1y = fa1[1] - tempaddlast.getY();
                    float l2x = fa2[0] - tempadd.getX();
                    float l2y = fa2[1] - tempadd.getY();
                    // When both misses agree within 0.2 per axis the run is off by one common
                    // offset, so all but lastpoint move back by the mean offset and are committed.
                    // Example: l1 (0.3, 0.1) and l2 (0.2, 0.2) give a shift of (-0.25, -0.15).
                    if (Math.abs(l1x - l2x) < 0.2 && Math.abs(l1y - l2y) < 0.2) {
                        float l = (l1x + l2x) / 2;
                        float k = (l1y + l2y) / 2;
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            pointadd.setX(pointadd.getX() - l);
                            pointadd.setY(pointadd.getY() - k);
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add88 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                        temp.clear();
                    }
                }
                // Otherwise the pending points but the last are committed at their smoothed
                // positions.
                if (temp.size() > 0) {
                    fitLinePoint(lastpoint, tempadd, -(temp_count - 1) / 2);
                    for (int j = 0; j < temp_count - 1; j++) {
                        stoke.add(temp.get(j));
                    }
                }
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add99 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.clear();
                // An end tempadd closes the stroke; any other becomes the only pending point.
                if (tempadd.isStroke_end()) {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add100 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                } else {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd111 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    temp.add(tempadd);
                }

            } else if (!lastpoint.isIsvirtual() && tempadd.isIsvirtual()) {
                int smoothCount = getSmoothCurve(temp, 1);
                // Real lastpoint, virtual tempadd: the same offset test, here needing at least
                // three pending points.
                if (smoothCount <= 2 && temp_count >= 3) {
                    float[] fa1 = fitLinePoint(temp.get(0), temp.get(1), -0.5f);
                    float[] fa2 = fitLinePoint(temp.get(temp.size() - 2), temp.get(temp.size() - 1), 1.5f);
                    float l1x = fa1[0] - tempaddlast.getX();
                    float l1y = fa1[1] - tempaddlast.getY();
                    float l2x = fa2[0] - tempadd.getX();
                    float l2y = fa2[1] - tempadd.getY();
                    if (Math.abs(l1x - l2x) < 0.2f && Math.abs(l1y - l2y) < 0.2f) {
                        float l = (l1x + l2x) / 2;
                        float k = (l1y + l2y) / 2;
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            pointadd.setX(pointadd.getX() - l);
                            pointadd.setY(pointadd.getY() - k);
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add122 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                        temp.clear();
                    }
                }
                // Unmatched runs are laid evenly along the segment from the anchor to lastpoint.
                // Example with temp_count 4: fractions 0, 0.25 and 0.5, so the first point sits on
                // the anchor.
                if (temp.size() > 0) {
                    for (int j = 0; j < temp_count - 1; j++) {
                        float[] fa = fitLinePoint(tempaddlast, lastpoint, (float) j / temp_count);
                        DanheiPointData tempadd3 = temp.get(j);
                        tempadd3.setX(fa[0]);
                        tempadd3.setY(fa[1]);
                        DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add133 "+tempadd3.getX()+"  "+tempadd3.getY()+"  "+tempadd3.getPress()+"  "+tempadd3.isStroke_start()+"  "+tempadd3.isIsvirtual());
                        stoke.add(tempadd3);
                    }
                }
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add144 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.clear();
                // As in AddStoke01, a virtual end point lends its pressure and end flag to
                // lastpoint, which is appended again.
                if (tempadd.isStroke_end()) {
                    float press = tempadd.getPress();
                    tempadd = stoke.get(stoke.size() - 1);
                    tempadd.setPress(press);
                    tempadd.setStroke_end(true);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add155 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                } else {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd 166 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    temp.add(tempadd);
                }
            } else if (tempadd.isStroke_end()) {
                // Virtual lastpoint and a real end point: with more than three pending points and
                // a smooth whole run, all but lastpoint move back by half the last pending step
                // and are committed. tempadd is committed either way, and temp keeps its points if
                // no translation happened.
                if (!tempadd.isIsvirtual()) {
                    int smoothCount = getSmoothCurve(temp, 0);
                    if (smoothCount <= 2 && temp_count > 3) {
                        float[] fa = fitLinePoint(temp.get(temp.size() - 2), temp.get(temp.size() - 1), 1.5f);
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            pointadd.setX(pointadd.getX() - fa[0] + lastpoint.getX());
                            pointadd.setY(pointadd.getY() - fa[1] + lastpoint.getY());
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add177 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                        temp.clear();
                    }
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add188 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                } else {
                    int smoothCount = getSmoothCurve(temp, 1);
                    // A virtual end point: if the point half a step before temp[0] lies within 1.2
                    // of the anchor per axis, all but lastpoint are committed unmoved.
                    if (smoothCount <= 2 && temp_count >= 3) {
                        DanheiPointData p0 = temp.get(0),
                                p1 = temp.get(1);
                        float[] fa1 = fitLinePoint(p0, p1, -0.5f);
                        float l1x = fa1[0] - tempaddlast.getX();
                        float l1y = fa1[1] - tempaddlast.getY();
                        if (Math.abs(l1x) < 1.2 && Math.abs(l1y) < 1.2) {
                            for (int j = 0; j < temp_count - 1; j++) {
                                DanheiPointData pointadd = temp.get(j);
                                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add199 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                                stoke.add(pointadd);
                            }
                            temp.clear();
                        }

                    }
                    // Otherwise they become a diagonal ramp from the anchor, 0.02 per step on each
                    // axis; lastpoint then closes the committed run and temp empties.
                    if (temp.size() > 0) {
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            pointadd.setX(tempaddlast.getX() + (float) j * 0.02f);
                            pointadd.setY(tempaddlast.getY() + (float) j * 0.02f);
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add200 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                    }
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 stoke.add211 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                    stoke.add(lastpoint);
                    temp.clear();
                }
            } else {
                // A virtual buffered point followed by a point that does not end the stroke waits
                // with it in temp.
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke11 tempadd 222 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                temp.add(tempadd);
            }
        }
    }

    /**
     * Handles a released point once the stroke has two or more committed points, so the last two
     * committed points give a direction to extrapolate along and turns to measure against. The
     * case layout follows AddStoke01 and AddStoke11, with extra angle and distance tests.
     */
    public void AddStoke21(List<DanheiPointData> stoke, List<DanheiPointData> temp, DanheiPointData tempadd) {
        stoke_count = stoke.size();
        temp_count = temp.size();

        DanheiPointData lastpoint = temp.get(temp_count - 1);
        DanheiPointData tempaddnew = new DanheiPointData();
        if (temp_count == 1) {
            if (!lastpoint.isIsvirtual()) {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add11 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 22 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                // A real pending point is committed and tempadd takes its slot in temp.
                temp.set(temp.size() - 1, tempadd);
            } else if (!tempadd.isIsvirtual()) {
                DanheiPointData tempaddlast = stoke.get(stoke_count - 1);
                lastpoint.setX((tempaddlast.getX() + tempadd.getX()) / 2);
                lastpoint.setY((tempaddlast.getY() + tempadd.getY()) / 2);
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add33 "+tempaddlast.getX()+"  "+tempaddlast.getY()+"  "+tempadd.getX()+"  "+tempadd.getY()+"  ");
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add44 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.remove(temp.size() - 1);
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 55 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                temp.add(tempadd);
            } else {
                // Both virtual: compare the last committed segment (tempaddLast→tempaddlast1) with
                // the step to the pending point; Angle3 gives the turn at the last committed
                // point.
                DanheiPointData tempaddLast = stoke.get(stoke_count - 2),
                        tempaddlast1 = stoke.get(stoke_count - 1),
                        tempaddlast2 = temp.get(0);
                double angletemp = Angle3(tempaddLast, tempaddlast1, tempaddlast2);
                double distance1 = distance(tempaddLast, tempaddlast1);
                double distance2 = distance(tempaddlast1, tempaddlast2);
                // Similar step lengths (within 0.1) and a turn under 10 degrees mean the pending
                // point continues the line, so it is committed and tempadd replaces it.
                if (Math.abs(distance1 - distance2) < 0.1 && Math.abs(angletemp) < 10) {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add66 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                    stoke.add(lastpoint);
                    temp.remove(temp.size() - 1);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 77 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    temp.add(tempadd);
                } else if (distance1 > (distance2 + 0.05) * 5 && distance2 < 0.1) {
                    fitLinePoint(tempaddLast, tempaddlast1, (float) (distance2 / distance1) + 1);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add88 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                    stoke.add(lastpoint);
                    temp.remove(temp.size() - 1);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 99 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    temp.add(tempadd);
                } else {
                    temp.add(tempadd);
                }
            }
            // End handling after the cases above: a real end point is committed.
            if (tempadd.isStroke_end()) {
                if (!tempadd.isIsvirtual()) {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add100 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isStroke_end()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                } else {
                    // A virtual end point instead flags the point at index stoke_count - 1, the
                    // last one committed before this call, with the end flag and tempadd's
                    // pressure, adds 0.02 to both its coordinates and appends it again.
                    DanheiPointData lastAddNew = stoke.get(stoke_count - 1);
                    lastAddNew.setStroke_end(true);
                    lastAddNew.setPress(tempadd.getPress());
                    lastAddNew.setX(lastAddNew.getX()+0.02f);
                    lastAddNew.setY(lastAddNew.getY()+0.02f);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add111 "+lastAddNew.getX()+"  "+lastAddNew.getY()+"  "+lastAddNew.getPress()+"  "+lastAddNew.isStroke_start()+"  "+lastAddNew.isIsvirtual());
                    stoke.add(lastAddNew);
                }
            }

        } else if (temp_count > 1) {

            // The anchor is the last committed point, used by the virtual-tempadd case below.
            DanheiPointData tempaddlast = stoke.get(stoke_count - 1);

            if (!lastpoint.isIsvirtual() && !tempadd.isIsvirtual()) {
                int smoothCount = getSmoothCurve(temp, 1);
                // Both real with at least two pending points, the last spared by smoothing. l1 is
                // 1.5 times the first pending step; l2 is the point half a step before temp[0]
                // measured from the second-to-last pending point. p01 is the last pending point
                // moved by l1, p31 is temp[0] moved by l2, and the angles give the turn at temp[1]
                // toward p31 and at lastpoint from p01 toward tempadd.
                if (smoothCount <= 2 && temp_count >= 2) {

                    DanheiPointData p0 = temp.get(0),
                            p1 = temp.get(1);
                    float[] fa1 = fitLinePoint(p0, p1, 1.5f);
                    float[] fa2 = fitLinePoint(p0, p1, -0.5f);
                    float l1x = fa1[0] - temp.get(0).getX();
                    float l1y = fa1[1] - temp.get(0).getY();
                    float l2x = fa2[0] - temp.get(temp.size() - 1 - 1).getX();
                    float l2y = fa2[1] - temp.get(temp.size() - 1 - 1).getY();
                    DanheiPointData p01 = new DanheiPointData(),
                            p31 = new DanheiPointData();
                    p01.setX(temp.get(temp.size() - 1).getX() + l1x);
                    p01.setY(temp.get(temp.size() - 1).getY() + l1y);
                    p31.setX(temp.get(0).getX() + l2x);
                    p31.setY(temp.get(0).getY() + l2y);
                    double angxp2p3 = Angle3(p0, p1, p31);
                    double angh01hp = Angle3(p01, lastpoint, tempadd);
                    double dp2p31 = distance(p1, p31);
                    double dh01hp = distance(lastpoint, p01);
                    // When the two offsets nearly agree (summed axis differences under 0.5), all
                    // but lastpoint move by their mean and are committed. Example: l1 (0.2, 0.1)
                    // and l2 (0.1, 0.3) differ by 0.1 + 0.2 = 0.3, so the shift is (0.15, 0.2).
                    if (Math.abs(l1x - l2x) + Math.abs(l1y - l2y) < 0.5) {
                        float l = (l1x + l2x) / 2;
                        float k = (l1y + l2y) / 2;
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            pointadd.setX(pointadd.getX() + l);
                            pointadd.setY(pointadd.getY() + k);
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add122 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual()+"  "+(temp_count-1)+"  "+temp.size());
                            stoke.add(pointadd);
                        }
                        temp.clear();
                    } else if (Math.abs(angxp2p3) < Math.abs(angh01hp)) {
                        if (Math.abs(angxp2p3) < 10) {
                            if (dp2p31 < 1.2 && dh01hp < 1.2) {
                                for (int j = 0; j < temp_count - 1; j++) {
                                    DanheiPointData pointadd = temp.get(j);
                                    pointadd.setX(pointadd.getX() + l2x);
                                    pointadd.setY(pointadd.getY() + l2y);
                                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add133 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                                    stoke.add(pointadd);
                                }
                                temp.clear();
                            }
                        }
                    } else if (Math.abs(angh01hp) < Math.abs(angxp2p3)) {
                        if (Math.abs(angh01hp) < 10) {
                            if (dp2p31 < 1.2 && dh01hp < 1.2) {
                                for (int j = 0; j < temp_count - 1; j++) {
                                    DanheiPointData pointadd = temp.get(j);
                                    pointadd.setX(pointadd.getX() + l1x);
                                    pointadd.setY(pointadd.getY() + l1y);
                                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add144 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                                    stoke.add(pointadd);
                                }
                                temp.clear();
                            }
                        }
                    }
                }
                // Still pending: compare turns around the last two committed points, lastpoint and
                // tempadd. stoke has not grown on this path, so indices stoke_count - 2 and
                // stoke_count - 1 are still its last two points.
                if (temp.size() > 0) {
                    DanheiPointData tempaddLast2 = stoke.get(stoke_count - 2);
                    DanheiPointData tempaddlast21 = stoke.get(stoke_count - 1);
                    double p0 = Angle3(tempaddLast2, tempaddlast21, lastpoint);
                    double p1 = Angle3(tempaddlast21, lastpoint, tempadd);
                    double p4 = Angle3(tempaddLast2, tempaddlast21, tempadd);
                    double p6 = Angle3(tempaddLast2, lastpoint, tempadd);
                    // If the turns at the last committed point and at lastpoint bend the same way,
                    // the turns toward tempadd measured from the second-to-last committed point
                    // share a sign and each exceed 10 degrees, and the first two sum to under 155
                    // in magnitude, the corner intersection is computed and logged and the pending
                    // points but the last are committed unmoved.
                    if (((p0 >= 0 && p1 >= 0) || (p0 <= 0 && p1 <= 0))
                            && p4 * p6 > 0 && Math.abs(p4) > 10 && Math.abs(p6) > 10 && Math.abs(p0 + p1) < 155) {
                        float[] crosspoint = crossPoint(tempaddLast2, tempaddlast21, lastpoint, tempadd);
                        DebugUtil.showInfo("DrawStroke"," DrawStroke AddStoke21 stoke.add155 cx="+crosspoint[0]+"  cy="+crosspoint[1]);
                        for (int j = 0; j < temp.size() - 1; j++) {
                            stoke.add(temp.get(j));
                        }
                    } else {
                        // Otherwise they are spread along the segment from the last committed
                        // point to lastpoint at fractions j / temp_count, as in AddStoke11;
                        // temp_count still equals temp.size() here.
                        for (int j = 0; j < temp.size() - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            float percent = (float) j / temp_count;
                            float[] fa2 = fitLinePoint(tempaddlast21, lastpoint, percent);
                            pointadd.setX(fa2[0]);
                            pointadd.setY(fa2[1]);
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add166 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                    }
                }
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add177 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.clear();
                // An end tempadd closes the stroke; otherwise it is the only pending point.
                if (tempadd.isStroke_end()) {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add188 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isStroke_end()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                } else {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 199 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    temp.add(tempadd);
                }
            } else if (!lastpoint.isIsvirtual() && tempadd.isIsvirtual()) {
                int smoothCount = getSmoothCurve(temp, 1);
                // Real lastpoint, virtual tempadd; at least three pending points keep temp.size()
                // - 3 a valid index.
                if (smoothCount <= 2 && temp_count >= 3) {

                    DanheiPointData p0 = temp.get(0),
                            p1 = temp.get(1);
                    // Half a step before the buffer and half a step past its second-to-last point
                    // (lastpoint left out) are compared with the anchor and lastpoint. When the
                    // offsets agree within 0.25 on each axis, the shift is their mean.
                    float[] fa1 = fitLinePoint(p0, p1, -0.5f);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt1 "+p0.getX()+"  "+p0.getY()+"  "+p0.getPress()+"  "+p0.isStroke_start()+"  "+p0.isIsvirtual());
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt2 "+p1.getX()+"  "+p1.getY()+"  "+p1.getPress()+"  "+p1.isStroke_start()+"  "+p1.isIsvirtual());
                    DanheiPointData p2 = temp.get(temp.size() - 3),
                            p3 = temp.get(temp.size() - 2);
                    float[] fa2 = fitLinePoint(p2, p3, 1.5f);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt3 "+p2.getX()+"  "+p2.getY()+"  "+p2.getPress()+"  "+p2.isStroke_start()+"  "+p2.isIsvirtual());
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt4 "+p3.getX()+"  "+p3.getY()+"  "+p3.getPress()+"  "+p3.isStroke_start()+"  "+p3.isIsvirtual());
                    float l1x = fa1[0] - tempaddlast.getX();
                    float l1y = fa1[1] - tempaddlast.getY();
                    float l2x = fa2[0] - lastpoint.getX();
                    float l2y = fa2[1] - lastpoint.getY();
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt0 "+tempaddlast.getX()+"  "+tempaddlast.getY()+"  "+tempaddlast.getPress()+"  "+tempaddlast.isStroke_start()+"  "+tempaddlast.isIsvirtual());
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200##pt "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200##&& mx1= "+fa1[0]+"  my1= "+fa1[1]+"  mx2= "+fa2[0]+"  my2=   "+fa2[1]);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200## "+(temp_count-1)+"  "+l1x+"  "+l1y+"  "+l2x+"  "+l2y);
                    if (Math.abs(l1x - l2x) < 0.25f && Math.abs(l1y - l2y) < 0.25f) {
                        float l = (l1x + l2x) / 2;
                        float k = (l1y + l2y) / 2;
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            pointadd.setX(pointadd.getX() - l);
                            pointadd.setY(pointadd.getY() - k);
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add200 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                        temp.clear();
                    }
                }
                // Unmatched pending points but the last are committed at their smoothed positions.
                if (temp.size() > 0) {
                    fitLinePoint(stoke.get(stoke.size() - 2), stoke.get(stoke.size() - 1), (temp_count - 1) / 2);
                    for (int j = 0; j < temp_count - 1; j++) {
                        stoke.add(temp.get(j));
                    }
                }
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add211 "+lastpoint.getX()+"  "+lastpoint.getY()+"  "+lastpoint.getPress()+"  "+lastpoint.isStroke_start()+"  "+lastpoint.isIsvirtual());
                stoke.add(lastpoint);
                temp.clear();
                // A virtual end point lends its pressure and end flag to the last committed point,
                // which is appended again.
                if (tempadd.isStroke_end()) {
                    float press = tempadd.getPress();
                    tempadd = stoke.get(stoke.size() - 1);
                    tempadd.setPress(press);
                    tempadd.setStroke_end(true);
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add222 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                } else {
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 233 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    temp.add(tempadd);
                }
            } else if (tempadd.isStroke_end()) {
                // Virtual lastpoint and a real end point: with more than three pending points and
                // a smooth whole run, all but lastpoint are shifted by lastpoint minus the point
                // half a step before temp[0], then committed.
                if (!tempadd.isIsvirtual()) {
                    int smoothCount = getSmoothCurve(temp, 0);
                    if (smoothCount <= 2 && temp_count > 3) {
                        float[] fa = fitLinePoint(temp.get(0), temp.get(1), -0.5f);
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            pointadd.setX(pointadd.getX() - fa[0] + lastpoint.getX());
                            pointadd.setY(pointadd.getY() - fa[1] + lastpoint.getY());
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add244 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                        temp.clear();
                    }
                    // Without that shift they are committed at their smoothed positions; either
                    // way tempadd closes the stroke and temp empties.
                    if (temp.size() > 0) {
                        fitLinePoint(lastpoint, tempadd, (temp_count - 1) / 2);
                        for (int j = 0; j < temp_count - 1; j++) {
                            stoke.add(temp.get(j));
                        }
                    }
                    DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add255 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                    stoke.add(tempadd);
                    temp.clear();
                } else {
                    DanheiPointData p0 = stoke.get(stoke.size() - 2),
                            p1 = stoke.get(stoke.size() - 1);
                    int smoothCount = getSmoothCurve(temp, 1);
                    // A virtual end point with at least three pending points and a smooth run: fa
                    // is half a segment past the last committed point along the last committed
                    // segment, and the loop offsets each pending point by fa minus temp[0] as it
                    // stands on that pass, then commits it.
                    if (smoothCount <= 2 && temp_count >= 3) {
                        float[] fa = fitLinePoint(p0, p1, 1.5f);
                        DanheiPointData tempadd2 = temp.get(0);
                        DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add266 "+tempadd2.getX()+"  "+tempadd2.getY()+"  "+tempadd2.getPress()+"  "+tempadd2.isStroke_start()+"  "+tempadd2.isIsvirtual());
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            float l1x = fa[0] - tempadd2.getX();
                            float l1y = fa[1] - tempadd2.getY();
                            pointadd.setX(pointadd.getX() + l1x);
                            pointadd.setY(pointadd.getY() + l1y);
                            stoke.add(pointadd);
                        }
                        temp.clear();
                    }
                    // Otherwise pending points are placed past tempadd on the line from lastpoint,
                    // a sixth of a segment further each step. Example: lastpoint (0, 0) and
                    // tempadd (6, 0) give (6, 0), (7, 0), (8, 0). Neither lastpoint nor tempadd is
                    // committed on this path.
                    if (temp.size() > 0) {
                        for (int j = 0; j < temp_count - 1; j++) {
                            DanheiPointData pointadd = temp.get(j);
                            float[] fa = fitLinePoint(lastpoint, tempadd, 1 + (float) j / 6);
                            pointadd.setX(fa[0]);
                            pointadd.setY(fa[1]);
                            DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 stoke.add277 "+pointadd.getX()+"  "+pointadd.getY()+"  "+pointadd.getPress()+"  "+pointadd.isStroke_start()+"  "+pointadd.isIsvirtual());
                            stoke.add(pointadd);
                        }
                    }
                    temp.clear();
                }
            } else {
                DebugUtil.showInfo("DrawStroke","DrawStroke AddStoke21 temp 288 "+tempadd.getX()+"  "+tempadd.getY()+"  "+tempadd.getPress()+"  "+tempadd.isStroke_start()+"  "+tempadd.isIsvirtual());
                temp.add(tempadd);
            }
        }
    }

    /**
     * Signed turn in degrees from direction p0→p1 to direction p1→p2, from atan2 of the cross and
     * dot products, negated; the result lies within ±180. A straight line or coincident points
     * give 0, and p0 (0, 0), p1 (1, 0), p2 (1, 1), a left turn with y up, gives -90.
     */
    public double Angle3(DanheiPointData p0, DanheiPointData p1, DanheiPointData p2) {
        float x0 = p0.getX();
        float y0 = p0.getY();
        float x1 = p1.getX();
        float y1 = p1.getY();
        float x2 = p2.getX();
        float y2 = p2.getY();
        float x10 = x1 - x0;
        float y10 = y1 - y0;
        float x21 = x2 - x1;
        float y21 = y2 - y1;
        double cross = x10 * y21 - x21 * y10;
        double dot = x10 * x21 + y10 * y21;
        double angle = Math.atan2(cross, dot) * -1 * 180d / Math.PI;
        return angle;
    }

    /**
     * Euclidean distance between the two points, computed in float and widened for the square
     * root.
     */
    public double distance(DanheiPointData p1, DanheiPointData p2) {
        float x1 = p1.getX(), y1 = p1.getY(),
                x2 = p2.getX(), y2 = p2.getY();
        float dx = x2 - x1, dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Intersection of the line through p1 and p2 with the line through p3 and p4, from slopes and
     * intercepts. Example: (0, 0)-(2, 2) and (0, 2)-(2, 0) have slopes 1 and -1 and intercepts 0
     * and 2, so x = 2 / 2 = 1 and y = 1. Parallel lines, two vertical ones included, return (0,
     * 0).
     */
    public float[] crossPoint(DanheiPointData p1, DanheiPointData p2, DanheiPointData p3, DanheiPointData p4) {
        float[] fa1 = new float[2];
        if (p1.getX() == p2.getX() && p3.getX() == p4.getX()) {
            fa1[0] = (float) (p1.getX() + p3.getX()) / 2;
            fa1[1] = (float) (p1.getY() + p3.getY()) / 2;
            fa1[0] = 0;
            fa1[1] = 0;
        } else if (p1.getX() == p2.getX()) {
            fa1[0] = p1.getX();
            float k4 = (p4.getY() - p3.getY()) / (p4.getX() - p3.getX()),
                    z2 = p3.getY() - k4 * p3.getX(),
                    z3 = fa1[0] * k4 + z2;
            fa1[1] = z3;
        } else if (p3.getX() == p4.getX()) {
            fa1[0] = p3.getX();
            float k3 = (p1.getY() - p2.getY()) / (p1.getX() - p2.getX()),
                    z1 = p1.getY() - k3 * p1.getX(),
                    z3 = fa1[0] * k3 + z1;
            fa1[1] = z3;
        } else {
            float k3 = (p1.getY() - p2.getY()) / (p1.getX() - p2.getX());
            float k4 = (p3.getY() - p4.getY()) / (p3.getX() - p4.getX());
            float z1 = p1.getY() - k3 * p1.getX(),
                    z2 = p3.getY() - k4 * p3.getX();
            if (k3 == k4) {
                fa1[0] = 0;
                fa1[1] = 0;
            } else {
                fa1[0] = (z2 - z1) / (k3 - k4);
                fa1[1] = fa1[0] * k3 + z1;
            }
        }
        return fa1;
    }


    // Smooths the points in place and returns a count of irregular turns; two points or fewer count as 1.
    public int getSmoothCurve(List<DanheiPointData> points, int offset) {
        DebugUtil.showInfo("DrawStroke","DrawStroke##  getSmoothCurve "+points.size()+"  "+offset);
        // Needs at least three points. The passes below run in order, each on positions the
        // earlier ones already moved, and only the last pass counts. offset keeps trailing points
        // out of some loops: with offset 1 the first two passes never move the last point.
        if (points.size() > 2) {
            // Pass 1, jumps: a window of four points slides along looking for one gap far longer
            // than its neighbours.
            if (points.size() >= 4) {
                for (int j = 1; j < points.size() - 1 - offset; j++) {
                    if (j + 2 < points.size()) {
                        DanheiPointData p0 = points.get(j - 1),
                                p1 = points.get(j),
                                p2 = points.get(j + 1),
                                p3 = points.get(j + 2);
                        double d01 = distance(p0, p1);
                        double d12 = distance(p1, p2);
                        double d23 = distance(p2, p3);
                        double a012 = Angle3(p0, p1, p2);
                        double a123 = Angle3(p1, p2, p3);
                        if (Math.abs(a012 + a123) < 100) {
                            // With little net turning, a middle gap more than ten times its
                            // neighbours' padded sum is closed: p2 and every later movable point
                            // shift so p2 lands on p0→p1 at fraction (d01 + d23) / 2 / d12.
                            // Example: d01 0.1, d12 10, d23 0.1 exceed 0.7 * 10 = 7, giving
                            // fraction 0.01.
                            if (d12 > (d01 + d23+0.5) * 10) {
                                float[] fa = fitLinePoint(p0, p1, (float) ((d01 + d23) / 2 / d12));
                                float l1x = fa[0] - p2.getX();
                                float l1y = fa[1] - p2.getY();
                                for (int k = j + 1; k < points.size() - offset; k++) {
                                    points.get(k).setX(points.get(k).getX() - l1x);
                                    points.get(k).setY(points.get(k).getY() - l1y);
                                }
                                continue;
                            }
                        }
                        // A last gap that long instead shifts p3 and every later movable point by
                        // the offset that would bring p2 to one full step past p1; p2 itself
                        // stays.
                        if (d23 > (d01 + d12 + 0.5) * 10) {
                            float[] fa = fitLinePoint(p0, p1, 2f);
                            float l1x = fa[0] - p2.getX();
                            float l1y = fa[1] - p2.getY();
                            for (int k = j + 2; k < points.size() - offset; k++) {
                                points.get(k).setX(points.get(k).getX() - l1x);
                                points.get(k).setY(points.get(k).getY() - l1y);
                            }
                        }
                    }
                }
            }

            // Pass 2, spikes: the middle point of a triple moves to its neighbours' midpoint when
            // both gaps are under 0.05 and the turn is over 40 and at most 90 degrees.
            if (points.size() >= 3) {
                for (int j = 1; j < points.size() - offset; j++) {
                    if (j + 1 < points.size()) {
                        DanheiPointData p0 = points.get(j - 1),
                                p1 = points.get(j),
                                p2 = points.get(j + 1);
                        double d01 = distance(p0, p1);
                        double d12 = distance(p1, p2);
                        double d02 = distance(p0, p2);
                        double a012 = Angle3(p0, p1, p2);
                        if (d01 < 0.05 && d12 < 0.05 && Math.abs(a012) > 40 && Math.abs(a012) <= 90) {
                            p1.setX((points.get(j - 1).getX() + points.get(j + 1).getX()) / 2);
                            p1.setY((points.get(j - 1).getY() + points.get(j + 1).getY()) / 2);
                            points.get(j).setX(p1.getX());
                            points.get(j).setY(p1.getY());
                        } else if (d01 > (d02 + 0.1) * 2.5 && d12 > (d02 + 0.1) * 2.5 && Math.abs(a012) > 80) {
                            p1.setX((points.get(j - 1).getX() + points.get(j + 1).getX()) / 2);
                            p1.setY((points.get(j - 1).getY() + points.get(j + 1).getY()) / 2);
                            points.get(j).setX(p1.getX());
                            points.get(j).setY(p1.getY());
                        }
                    }
                }
            }

            // Pass 3, windows of four points from index j - 2 to j + 1.
            if (points.size() >= 4) {
                for (int j = 2; j < points.size() - offset; j++) {
                    if (j + 1 < points.size()) {
                        DanheiPointData p0 = points.get(j - 2),
                                p1 = points.get(j - 1),
                                p2 = points.get(j),
                                p3 = points.get(j + 1);
                        double d01 = distance(p0, p1);
                        double d12 = distance(p1, p2);
                        double d23 = distance(p2, p3);
                        double d13 = distance(p1, p3);
                        distance(p0, p2);
                        double d03 = distance(p0, p3);
                        double a012 = Angle3(p0, p1, p2);
                        double a123 = Angle3(p1, p2, p3);
                        double a013 = Angle3(p0, p1, p3);
                        double a023 = Angle3(p0, p2, p3);
                        // The reshaping cases apply only where the window's end points are less
                        // than 10 apart.
                        if (d03 < 10) {
                            // Zigzag: outer gaps more than 5.5 times the middle gap, both chords
                            // toward p3 nearly straight (under 30) but sharp turns at p1 and p2.
                            // When the chords bend opposite ways, p1 moves to 0.6 along p0→p1 and
                            // p2 to 0.4 along p2→p3.
                            if (d01 + d23 > d12 * 5.5 && Math.abs(a013) < 30 && Math.abs(a023) < 30 && Math.abs(a012) > 30 && Math.abs(a123) > 30) {
                                if (a013 * a023 < 0) {
                                    float[] fa1 = fitLinePoint(p0, p1, (float) 0.6);
                                    float[] fa2 = fitLinePoint(p2, p3, (float) 0.4);
                                    p1.setX(fa1[0]);
                                    p1.setY(fa1[1]);
                                    p2.setX(fa2[0]);
                                    p2.setY(fa2[1]);
                                }
                                points.get(j - 1).setX(p1.getX());
                                points.get(j - 1).setY(p1.getY());
                                points.get(j).setX(p2.getX());
                                points.get(j).setY(p2.getY());
                            } else if (d01 + d12 + d23 < 0.2 && d01 < 0.1 && d12 < 0.1 && d23 < 0.1 && d03 < 0.1) {
                                float[] fa1 = fitLinePoint(p0, p3, 0.33333334f);
                                float[] fa2 = fitLinePoint(p0, p3, 0.6666667f);
                                p1.setX(fa1[0]);
                                p1.setY(fa1[1]);
                                p2.setX(fa2[0]);
                                p2.setY(fa2[1]);
                                points.get(j - 1).setX(p1.getX());
                                points.get(j - 1).setY(p1.getY());
                                points.get(j).setX(p2.getX());
                                points.get(j).setY(p2.getY());
                            } else if (d13 < 0.5 && Math.abs(a012) > 80 && Math.abs(a123) > 80) {
                                float[] fa1 = fitLinePoint(p0, p3, 0.33333334f);
                                float[] fa2 = fitLinePoint(p0, p3, 0.6666667f);
                                p1.setX(fa1[0]);
                                p1.setY(fa1[1]);
                                p2.setX(fa2[0]);
                                p2.setY(fa2[1]);
                                points.get(j - 1).setX(p1.getX());
                                points.get(j - 1).setY(p1.getY());
                                points.get(j).setX(p2.getX());
                                points.get(j).setY(p2.getY());
                            } else if (d12 > 0.1 && d23 > 0.1 && Math.abs(a012 + a123) < 40 && Math.abs(a012) + Math.abs(a123) > 200) {
                                float[] fa1 = fitLinePoint(p0, p3, 0.33333334f);
                                float[] fa2 = fitLinePoint(p0, p3, 0.6666667f);
                                p1.setX(fa1[0]);
                                p1.setY(fa1[1]);
                                p2.setX(fa2[0]);
                                p2.setY(fa2[1]);
                                points.get(j - 1).setX(p1.getX());
                                points.get(j - 1).setY(p1.getY());
                                points.get(j).setX(p2.getX());
                                points.get(j).setY(p2.getY());
                            }
                        }

                        // Only at j == 3: the window's first point, index 1, is re-extrapolated
                        // half a step before p1 along p1→p2 if the turn at p1 is sharp (over 40)
                        // and the next is gentle (under 20).
                        if (j == 3 && d01 > 0.02 && d12 > 0.1 && d23 > 0.1 && Math.abs(a012) > 40 && Math.abs(a123) < 20) {
                            float[] fa = fitLinePoint(p1, p2, (float) -0.5);
                            p0.setX(fa[0]);
                            p0.setY(fa[1]);
                            points.set(j - 2, p0);
                        }
                        // At the last window for this offset, its final point (index size -
                        // offset) is re-extrapolated half a step past p2 along p1→p2 when the turn
                        // at p2 is sharp and the one before gentle. With offset 1 this is the
                        // list's last point; with offset 0 the guard j + 1 < size rules it out.
                        if (j == points.size() - 1 - offset && d01 > 0.1 && d12 > 0.1 && d23 > 0.02 && Math.abs(a123) > 40 && Math.abs(a012) < 20) {
                            float[] fa = fitLinePoint(p1, p2, (float) 1.5);
                            p3.setX(fa[0]);
                            p3.setY(fa[1]);
                            points.set(j + 1, p3);
                        }
                    }
                }
            }

            // Pass 4 counts bad turns over the interior points, stopping offset points earlier;
            // each point can add to the count more than once.
            int countbadpoint = 0;
            if (points.size() >= 3) {
                for (int j = 1; j < points.size() - 1 - offset; j++) {
                    if (j + 1 < points.size()) {
                        DanheiPointData p0 = points.get(j - 1),
                                p1 = points.get(j),
                                p2 = points.get(j + 1);
                        double d01 = distance(p0, p1);
                        double d12 = distance(p1, p2);
                        double a012 = Angle3(p0, p1, p2);
                        // A sharp turn (40 degrees or more) over a span longer than 1 adds one.
                        if (Math.abs(a012) >= 40 && d01 + d12 > 1) {
                            countbadpoint++;
                        }
                        // A sharp turn with one side more than twice the other, each padded by
                        // 0.05, adds one more, or two more past five times. For example, d01 0.3
                        // and d12 0.1 give 0.35 > 0.3.
                        if (Math.abs(a012) >= 40 && (d01 + 0.05 > 5 * (d12 + 0.05)
                                || d12 + 0.05 > 5 * (d01 + 0.05)
                        )) {
                            countbadpoint += 2;
                        } else if (Math.abs(a012) >= 40 && (d01 + 0.05 > 2 * (d12 + 0.05)
                                || d12 + 0.05 > 2 * (d01 + 0.05)
                        )) {
                            countbadpoint++;
                        } else if (d01 > 20) {
                            countbadpoint += 3;
                        }
                    }
                }
            }
            // Callers accept a run as smooth when this is 2 or less.
            return countbadpoint;
        } else {
            // Nothing is smoothed for two points or fewer, and 1 stays within the callers' limit,
            // so they rely on their own size checks.
            return 1;
        }
    }

}
