/*
 * Holds one pen-stroke point with its page identity, grid and real coordinates, pressure and
 * stroke flags, and is Serializable so points can be passed around as objects. The no-argument
 * constructor stamps id with the current time in milliseconds, while the DanheiPointData
 * constructor converts a decoded point into this form and leaves id at 0.
 */
package com.dalrilor.bibinotes.model;

import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;

import java.io.Serializable;

public class PointData  implements  Serializable {
    /*
     x,y: 笔迹点的坐标
     stroke_start: 笔迹起点，true表示当前点是一笔的起笔点
     stroke_end:   笔迹终点，true表示当前点是一笔的收笔点
     press: 笔迹点的压力值
     isvirtual: 是否是虚拟点标记，true表示当前点是笔迹分页的虚拟点
     paper_type: 当前分页所属纸页类型
     page_no: 当前分页页号
     time_stamp: 当前分页的时间戳
*/
    public long id;
    public int paper_type;
    public long page_no;
    public int x;
    public int y;
    public float real_x;//点在点阵图上的真实坐标
    public float real_y;



    public void setIsvirtual(boolean isvirtual) {
        this.isvirtual = isvirtual;
    }

    public boolean isIsvirtual() {
        return isvirtual;
    }

    public boolean stroke_start;
    public boolean stroke_end;
    public boolean isvirtual;
    public int press;
    public long time_stamp;
    public float decoderate;
    /**
     * Starts at 0 explicitly; the converting constructor never sets it.
     */
    public int ishigh=0;


    public boolean isStroke_end() {
        return stroke_end;
    }

    public void setStroke_end(boolean stroke_end) {
        this.stroke_end = stroke_end;
    }
 /**
  * Points created within the same millisecond get the same id.
  */
 public PointData(){
     id= System.currentTimeMillis();
 }

    public void setDecoderate(float decoderate) {
        this.decoderate = decoderate;
    }

    public float getDecoderate() {
        return decoderate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }



    public void setReal_x(float real_x) {
        this.real_x = real_x;
    }

    public void setReal_y(float real_y) {
        this.real_y = real_y;
    }

    public float getReal_x() {
        return real_x;
    }

    public float getReal_y() {
        return real_y;
    }

    public int getIshigh() {
        return ishigh;
    }

    public void setIshigh(int ishigh) {
        this.ishigh = ishigh;
    }

    public int getPaper_type() {
        return paper_type;
    }

    public long getPage_no() {
        return page_no;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPress() {
        return press;
    }

    public boolean isStroke_start() {
        return stroke_start;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setPaper_type(int paper_type) {
        this.paper_type = paper_type;
    }

    public void setPage_no(long page_no) {
        this.page_no = page_no;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPress(int press) {
        this.press = press;
    }

    public void setStroke_start(boolean stroke_start) {
        this.stroke_start = stroke_start;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    /**
     * Does not chain to the no-argument constructor, so id stays 0 and real_x, real_y, decoderate
     * and ishigh keep their defaults.
     */
    public PointData(DanheiPointData danheiPointData) {
        // Divides the source coordinate by Constants.DOT_SPACE, and the int cast truncates toward
        // zero, dropping any fractional remainder.
        this.x= (int) ( danheiPointData.getX()/Constants.DOT_SPACE);
        this.y= (int)(danheiPointData.getY()/Constants.DOT_SPACE);
        this.stroke_start=danheiPointData.isStroke_start();
        // Rescales pressure as value times 224 plus 31, truncated: 0 gives 31, 0.5 gives 143 and
        // 1.0 gives 255.
        this.press=(int)(danheiPointData.getPress()*224.0f)+31;
        this.stroke_start=danheiPointData.isStroke_start();
        this.stroke_end=danheiPointData.isStroke_end();
        this.isvirtual=danheiPointData.isIsvirtual();
        this.paper_type=danheiPointData.getPaper_type();
        this.page_no=danheiPointData.getPage_no();
        this.time_stamp=danheiPointData.getTime_stamp();
        // Logs the converted grid coordinates, then the raw source fields, under the same tag.
        DebugUtil.showInfo("danheiDecodeManager","danheiDecodeManager## "+x+" "+y);
        DebugUtil.showInfo("danheiDecodeManager","danheiDecodeManager$$ "+danheiPointData.getPaper_type()+" "+ danheiPointData.getPage_no()+" "+danheiPointData.getX()+" "+ danheiPointData.getY()+" "+danheiPointData.isStroke_start()+" "+ danheiPointData.isStroke_end()+" "+danheiPointData.isIsvirtual());

    }
}
