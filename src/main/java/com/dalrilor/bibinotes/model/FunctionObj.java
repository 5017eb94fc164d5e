package com.dalrilor.bibinotes.model;

/**
 * A printed function region of a page: a rectangle in pen coordinates with its action type
 * (0 colour, 1 width, 2 action, 3 video URL) and value.
 */
public class FunctionObj {
    int startx;
    int starty;
    int endx;
    int endy;
    int type;
    String value;
    String page_type;
    String page_no;

    public FunctionObj(int tx, int ty, int bx, int by, int type, String value, String page_type, String page_no) {
        this.startx = tx;
        this.starty = ty;
        this.endx = bx;
        this.endy = by;
        this.type = type;
        this.value = value;
        this.page_type = page_type;
        this.page_no = page_no;
    }

    public int getStartx() {
        return startx;
    }

    public int getStarty() {
        return starty;
    }

    public int getEndx() {
        return endx;
    }

    public int getEndy() {
        return endy;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getPage_type() {
        return page_type;
    }

    public String getPage_no() {
        return page_no;
    }
}
