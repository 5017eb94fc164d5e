/*
 * Holds one pen sample as a float x, y and pressure plus two flags: isend comes from the
 * constructor, and islast starts false and changes only through setIslast.
 */
package com.dalrilor.bibinotes.model;

public class PointDoInter {
	float x;
	float y;
	float press;
	boolean isend;
	boolean islast;//轨迹点集中最后一个点
	public PointDoInter(float x, float y, float press,boolean end) {
		super();
		this.x = x;
		this.y = y;
		this.press = press;
		this.isend=end;
		// Every new point starts with islast false, so the final point of a track must be marked
		// afterwards with setIslast(true).
		islast=false;
	}
	public boolean isIslast() {
		return islast;
	}
	public void setIslast(boolean islast) {
		this.islast = islast;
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
	public void setIsend(boolean isend) {
		this.isend = isend;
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
	public boolean isIsend() {
		return isend;
	}
		
}
