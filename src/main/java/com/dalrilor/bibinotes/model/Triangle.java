/*
 * Stores three 2D vertices in parallel x and y arrays indexed 0 to 2, and the z array stays all
 * zero.
 */
package com.dalrilor.bibinotes.model;

public class Triangle{
	
	public float[] x=new float[3];
	public float[] y =new float[3];
	public float[] z =new float[3];
	
	public Triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
		super();
		this.x[0] = x1;
		this.y[0] = y1;
		this.x[1] = x2;
		this.y[1] = y2;
		this.x[2] = x3;
		this.y[2] = y3;
		
	}
	
}
