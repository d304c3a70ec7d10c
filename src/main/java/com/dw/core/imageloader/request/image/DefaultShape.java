/*
 * Supplies the fixed key "default" for the unaltered shape variant.
 */
package com.dw.core.imageloader.request.image;

/**
 * 默认的原型做法是什么都不做，直接返回原图
 */
public class DefaultShape implements IShape {
	@Override
	public String toKeyString() {
		return "default";
	}
}
