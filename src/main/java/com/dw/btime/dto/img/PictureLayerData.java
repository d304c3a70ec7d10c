/*
 * Serializable holder for a picture layer's image source string, mask source string and Integer
 * source type; each accessor simply stores or returns its field, with no checks.
 */
package com.dw.btime.dto.img;

import java.io.Serializable;

public class PictureLayerData implements Serializable
{
	private static final long serialVersionUID = -7070761639271303838L;
	
	private String imgSrc;
	private String maskSrc;
	public void setMaskSrc(String maskSrc) {
		this.maskSrc = maskSrc;
	}
	public String getMaskSrc() {
		return maskSrc;
	}
	private Integer srcType;
	
	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}
	public String getImgSrc() {
		return imgSrc;
	}
	
	public void setSrcType(Integer srcType) {
		this.srcType = srcType;
	}
	public Integer getSrcType() {
		return srcType;
	}
}
