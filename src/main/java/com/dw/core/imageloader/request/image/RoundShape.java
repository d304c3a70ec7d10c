/*
 * Rounded shape whose key embeds its corner radius, so a radius of 8 yields "round_8" and each
 * radius gives a distinct key.
 */
package com.dw.core.imageloader.request.image;

/**
 * round的形状
 */
public class RoundShape implements IShape {
	private int cornerRadius;

	public RoundShape(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	@Override
	public String toKeyString() {
		return "round_" + cornerRadius;
	}
}
