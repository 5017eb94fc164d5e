/*
 * Holds one track point in two forms, an integer android Point and the float pair real_x, real_y,
 * together with a pressure level and a stroke_start value. The two forms are kept in step only by
 * setPoint, which copies the Point's integer x and y into the floats. Line width for drawing is
 * worked out from pressure and a caller-supplied zoom by DrawPointUtil.
 */
package com.dalrilor.bibinotes.model;

import android.graphics.Point;

import com.dalrilor.bibinotes.common.DrawPointUtil;

/**
 * 轨迹点实体对象
 */

public class TrackPoint {
	public int stroke_start;
	public int pressure;
	public float real_x;
	public float real_y;
	public Point point; // 坐标
	public static final int POINTLENGTH = 6;// 点长度
	double Zoom=100.8;

	public TrackPoint() {
		super();
		point = new Point();
	}

	public TrackPoint(float real_x, float real_y, int pressure, int stroke_start) {
		super();
		// The float arguments are cast to int, which drops the fraction (12.9 becomes 12), and
		// real_x and real_y keep their default 0 here until setPoint or the setters run.
		point = new Point((int) real_x, (int) real_y);
		this.pressure = pressure;
		this.stroke_start = stroke_start;
	}

	public float getlinewidth(float zoom) {
		// The zoom passed in is used, not the Zoom field.
		return DrawPointUtil.getline_width(this.pressure,zoom);
	}

	public void setReal_x(float x) {
		this.real_x = x;
	}

	public void setReal_y(float y) {
		this.real_y = y;
	}

	public float getReal_x() {
		return real_x;
	}

	public float getReal_y() {
		return real_y;
	}

	public float getReals_x(){
		return real_x;
	}
	public float getReals_y(){
		return real_y;
	}
	public void setPoint(Point point2) {
		// Stores the caller's Point object itself, so later changes to it show through getPoint,
		// while real_x and real_y hold a copy taken now.
		this.point = point2;
		setReal_x(point2.x);
		setReal_y(point2.y);
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public void setStroke_start(int stroke_start) {
		this.stroke_start = stroke_start;
	}

	public Point getPoint() {
		return point;
	}

	public int getPressure() {
		return pressure;
	}

	public int getStroke_start() {
		return stroke_start;
	}

	public static int getPOINTLENGTH() {
		return POINTLENGTH;
	}

}
