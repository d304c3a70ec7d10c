/*
 * Supplies the fixed key "circle" for the circular shape variant.
 */
package com.dw.core.imageloader.request.image;

/**
 * circle的形状
 */
public class CircleShape implements IShape {
	@Override
	public String toKeyString() {
		return "circle";
	}
}
