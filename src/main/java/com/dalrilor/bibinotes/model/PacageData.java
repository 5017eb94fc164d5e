/*
 * Holds one package of pen data: pen settings (a time value, color, pen type and width) and the
 * list of TrackPoints that belong to it. A package is built either from a single live PointData or
 * by parsing a byte record whose header is followed by 6-byte point entries. The two byte
 * constructors differ in header size and in where the length bound comes from. Page keeps a list
 * of these packages and appends later points to plist directly. colorR, colorG, colorB and alpha
 * are set only by their setters or by declode, separately from color.
 */
package com.dalrilor.bibinotes.model;

import android.graphics.Point;

import com.dalrilor.bibinotes.common.UtilMethod;

import java.util.ArrayList;
import java.util.List;

public class PacageData {
    long times;
    int colorR;
    int colorG;
    int colorB;
    int alpha;
    int pentype;
    int penwidth;
    /**
     * Null until a byte constructor parses at least one point or setLastpoint is called; the
     * PointData constructor leaves it null.
     */
    TrackPoint lastpoint = null;
     int color;
    /**
     * Bound for byte parsing: the constructors read point records while the offset is below it.
     */
    long length;
    List<TrackPoint> plist;

    public void setLastpoint(TrackPoint last) {
        lastpoint = last;
    }

    public TrackPoint getLastpoint() {
        return lastpoint;
    }

    /**
     * Seeds plist with this one point, copying x, y and press and setting stroke_start to 0;
     * length stays 0.
     */
    public PacageData(int color, int pentype, int pen_width, long itime, PointData point) {
        times = itime;
        this.color = color;
        this.pentype = pentype;
        this.penwidth = pen_width;
        plist = new ArrayList<>();
        TrackPoint tp = new TrackPoint();
        tp.point.x = point.x;
        tp.point.y = point.y;
        tp.pressure = point.press;
        tp.stroke_start = 0;
        plist.add(tp);
    }
    public PacageData( byte[] bytes) {
        // Header layout: bytes 0-1 hold length, 2-5 times, 6-9 color, 10 pentype and 11 penwidth,
        // and point records begin at offset 12.
        length =UtilMethod.toInt( bytes,0,2);
        times =UtilMethod.toInt(bytes,2,4);
        color = UtilMethod.toInt(bytes,6,4);
        pentype = UtilMethod.bytetoInt(bytes[10]);
        penwidth = UtilMethod.bytetoInt(bytes[11]);
        plist = new ArrayList<>();
        int index = 12;
        // Each record is 6 bytes: stroke_start, pressure, then a two-byte x and a two-byte y. With
        // length 24, records are read at 12 and 18 and the loop stops at 24, giving two points;
        // bytes must reach index+5 for every start below length.
        while ( index < length ) {
            TrackPoint tp = new TrackPoint();
            tp.setStroke_start(UtilMethod.bytetoInt(bytes[index+0]));
            tp.setPressure(UtilMethod.bytetoInt(bytes[index+1]));
            tp.setPoint(new Point(
                    UtilMethod.toInt(bytes,index+2,2)
            , UtilMethod.toInt(bytes,index+4,2)));
            plist.add(tp);
            index += 6;
            lastpoint = tp;
        }
    }
    public PacageData( long itime, byte[] bytes) {
        // Here the caller supplies the length through itime and the header is 10 bytes (times 0-3,
        // color 4-7, pentype 8, penwidth 9), so records begin at 10; with length 22 they are read
        // at 10 and 16.
        length = itime;
        times =  UtilMethod.toInt(bytes,0,4);
        color = UtilMethod.toInt(bytes,4,4);
        pentype = UtilMethod.bytetoInt(bytes[8]);
        penwidth = UtilMethod.bytetoInt(bytes[9]);
        plist = new ArrayList<>();
        int index = 10;
        while ( index < length ) {
            TrackPoint tp = new TrackPoint();
            tp.setStroke_start(UtilMethod.bytetoInt(bytes[index+0]));
            tp.setPressure(UtilMethod.bytetoInt(bytes[index+1]));
            tp.setPoint(new Point(
                    UtilMethod.toInt(bytes,index+2,2)
                    , UtilMethod.toInt(bytes,index+4,2)));
            plist.add(tp);
            index += 6;
            lastpoint = tp;
        }

    }
    public void setTimes(long itime) {
        times = itime;
    }

    public void setColorR(int color) {
        colorR = color;
    }

    public void setColorG(int color) {
        colorG = color;
    }
    public void setColorB(int color) {
        colorB = color;
    }
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
    public void setPentype(int pentype) {
        this.pentype = pentype;
    }
    public void setPenwidth(int penwidth) {
        this.penwidth = penwidth;
    }
    public long getTimes( ) {
        return times;
    }
    public int getColorR(  ) {
        return colorR;
    }
    public int getColorG( ) {
        return colorG;
    }
    public int getColorB( ) {
        return colorB;
    }
    public int getAlpha( ) {
        return alpha;
    }
    public int getPentype( ) {
        return pentype;
    }
    public int getPenwidth( ) {
        return penwidth;
    }
    public int getColor( ) {
        return color;
    }
    public List<TrackPoint> getPlist( ) {
        return plist;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public void setPlist(List<TrackPoint> plist) {
        this.plist = plist;
    }


    public void declode(byte[] colors){
        // Reads seven single bytes, each into its own field, so colors must hold at least 7 bytes;
        // color and plist are left as they are.
        times =  UtilMethod.bytetoInt(colors[0]);
        colorR =  UtilMethod.bytetoInt(colors[1]);
        colorG =  UtilMethod.bytetoInt(colors[2]);
        colorB =  UtilMethod.bytetoInt(colors[3]);
        alpha =  UtilMethod.bytetoInt(colors[4]);
        pentype =  UtilMethod.bytetoInt(colors[5]);
        penwidth =  UtilMethod.bytetoInt(colors[6]);
    }
}
