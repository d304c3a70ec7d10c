/*
 * A shape exposes only a string key through toKeyString.
 */
package com.dw.core.imageloader.request.image;

/**
 * 作为imageview的最终变型
 */
public interface IShape {
  String toKeyString();
}
