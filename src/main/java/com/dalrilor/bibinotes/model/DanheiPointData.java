/*
 * Carries one sample from a dot-matrix pen: position, pressure, stroke-boundary and virtual flags,
 * plus the paper type, page number and timestamp it belongs to. Both converting constructors scale
 * grid coordinates by Constants.DOT_SPACE and map pressure through Util.getPress, so x, y and
 * press hold converted values rather than raw readings. The no-argument constructor leaves every
 * field at zero or false, to be filled through the setters or the public fields.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.Util;

/**
 * 点阵笔点数据
 */
public class   DanheiPointData {
    //x，y的坐标
    public float x;
    public float y;
    //笔的力度
    public float press;
    public boolean stroke_start;
    public boolean stroke_end;
    public boolean isvirtual;
    public int paper_type;
    public long page_no;
    /**
     * Among the constructors only the PointData one sets this, and it has no setter, so it stays 0
     * unless the public field is assigned.
     */
    public long time_stamp;


    public DanheiPointData(){

    }

    /**
     * 封装点阵数据
     * @param pointData
     */
    public DanheiPointData(PointData pointData){
        // For example, a grid x of 12 becomes 12 * DOT_SPACE; the flags, paper type, page number
        // and timestamp are copied unchanged.
        x = pointData.getX() * Constants.DOT_SPACE;
        y = pointData.getY() * Constants.DOT_SPACE;
        press = Util.getPress(pointData.getPress());
        stroke_start = pointData.isStroke_start();
        stroke_end = pointData.isStroke_end();
        isvirtual = pointData.isIsvirtual();
        paper_type = pointData.getPaper_type();
        page_no = pointData.getPage_no();
        time_stamp = pointData.getTime_stamp();
    }

    public void setPaper_type(int paper_type) {
        this.paper_type = paper_type;
    }

    public void setPage_no(long page_no) {
        this.page_no = page_no;
    }

    public int getPaper_type() {
        return paper_type;
    }

    public long getPage_no() {
        return page_no;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    //原始整数坐标按比例换算
    public DanheiPointData(int rawX, int rawY, int rawP, boolean stroke_start, boolean stroke_end, boolean isvirtual) {
        // Unlike the PointData constructor, this one leaves paper_type, page_no and time_stamp at
        // 0, so callers must set them afterwards if they need them.
        x = rawX * Constants.DOT_SPACE;
        y = rawY * Constants.DOT_SPACE;
        press = Util.getPress(rawP);
        this.stroke_start = stroke_start;
        this.stroke_end = stroke_end;
        this.isvirtual = isvirtual;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPress(float press) {
        this.press = press;
    }

    public void setStroke_start(boolean stroke_start) {
        this.stroke_start = stroke_start;
    }

    public void setStroke_end(boolean stroke_end) {
        this.stroke_end = stroke_end;
    }

    public void setIsvirtual(boolean isvirtual) {
        this.isvirtual = isvirtual;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPress() {
        return press;
    }

    public boolean isStroke_start() {
        return stroke_start;
    }

    public boolean isStroke_end() {
        return stroke_end;
    }

    public boolean isIsvirtual() {
        return isvirtual;
    }
}
