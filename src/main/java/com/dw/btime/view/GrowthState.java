/*
 * Plain holder of float weight, height and head values, each with max, min, P15 and P85 reference
 * bounds.
 */
package com.dw.btime.view;

public class GrowthState {
	public float weight;
	public float height;
	public float hwidth;
	public float wMax;
	public float wMin;
	public float hMax;
	public float hMin;
	public float hwMax;
	public float hwMin;
	public float wP15;
	public float wP85;
	public float hP15;
	public float hP85;
	public float hwP15;
	public float hwP85;
}
