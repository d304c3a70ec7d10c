/*
 * Mutable serializable description of one layer on an image page: its kind, edit flags, size,
 * position, stacking order, rotation and a free-form data string, plus optional book-item and
 * activity links. The int constants are grouped, by comment or by prefix, with the type, edit,
 * bdType, pdType and bookItemType fields. No setter checks a value against them, so any value is
 * stored as given. Every accessor only reads or writes its field, and most fields are wrapper
 * types that stay null until set.
 */
package com.dw.btime.dto.img;

import java.io.Serializable;

public class ImgLayer implements Serializable
{
	/**
	 * Fixed stream identifier: changing it makes layers serialized before the change fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -722340957314448598L;
	
	//type
	public static final int TYPE_MASK = 0x00000001;
	public static final int TYPE_PICTURE = 0;
	public static final int TYPE_TEXT = 3;
	public static final int TYPE_TEXT_PICTURE = 2;
	public static final int TYPE_PDF = 4;
	
	//edit
	public static final int EDIT_FIXED = 0;
	/**
	 * EDIT_MOVABLE, EDIT_REPLACE and EDIT_DELETABLE are the separate bits 1, 2 and 4, so they can
	 * be OR-ed into one edit value without overlap, e.g. 1 | 4 = 5 keeps both bits; EDIT_FIXED is
	 * 0 and sets no bit.
	 */
	public static final int EDIT_MOVABLE = 1;
	public static final int EDIT_REPLACE = 2;
	public static final int EDIT_DELETABLE = 4;
	
	public static final int BD_TYPE_FITIN = 0;
	public static final int BD_TYPE_MARGINE = 1;  //留边类型
	//pdf type
	public static final int TYPE_PRODUCT_IN = 0;
	public static final int TYPE_PRODUCT_OUT = 1;
	
	//书项的子类型
	/**
	 * 日期
	 */
	public static final int BOOKITEMTYPE_DATE = 1;
	/**
	 * 年龄
	 */
	public static final int BOOKITEMTYPE_AGE = 2;
	public static final int BOOKITEMTYPE_DES = 3;
	public static final int BOOKITEMTYPE_PHOTO = 4; //宝贝日记照片图层
	
	private Integer tlId;
	private Integer type;
	private Integer edit;
	private Integer width;
	private Integer height;
	private Integer posX;
	private Integer posY;
	private Integer zorder;
	/**
	 * Primitive, so an unset angle reads as 0.0 rather than null, unlike the wrapper fields around
	 * it.
	 */
	private float angle;
	private BTRect bdBox;
	private String data;
	/**
	 * Shares its label with the BOOKITEMTYPE_ constants above, whose values run from 1 to 4.
	 */
	private Integer bookItemType;// 宝贝计划书项子类型
	/**
	 * Primitive flag defaulting to false; its accessors follow the bean pattern
	 * isFullHeight/setFullHeight, so bean-based mappers see the property as fullHeight.
	 */
	private boolean isFullHeight; //算出来的页面内容的全图高度
	private Long actTime;
	private Long actId;
	private Integer bdType;
	private Integer pdType;
	private BTRect expectedRect;
	
	public Integer getBookItemType() {
        return bookItemType;
    }

    public void setBookItemType(Integer bookItemType) {
        this.bookItemType = bookItemType;
    }

    public Integer getTlId()
	{
		return tlId;
	}

	public void setTlId(Integer tlId)
	{
		this.tlId = tlId;
	}

	public Integer getType()
	{
		return type;
	}

	public void setType(Integer type)
	{
		this.type = type;
	}

	/**
	 * Declared final, so subclasses cannot override how the edit value is read.
	 */
	public final Integer getEdit()
	{
		return edit;
	}

	public void setEdit(Integer edit)
	{
		this.edit = edit;
	}

	public Integer getWidth()
	{
		return width;
	}

	public void setWidth(Integer width)
	{
		this.width = width;
	}

	public Integer getHeight()
	{
		return height;
	}

	public void setHeight(Integer height)
	{
		this.height = height;
	}

	public Integer getPosX()
	{
		return posX;
	}

	public void setPosX(Integer posX)
	{
		this.posX = posX;
	}

	public Integer getPosY()
	{
		return posY;
	}

	public void setPosY(Integer posY)
	{
		this.posY = posY;
	}

	public Integer getZorder()
	{
		return zorder;
	}

	public void setZorder(Integer zorder)
	{
		this.zorder = zorder;
	}
	
	public BTRect getBdBox()
	{
		return bdBox;
	}

	public void setBdBox(BTRect bdBox)
	{
		this.bdBox = bdBox;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public void setBdType(Integer bdType) {
		this.bdType = bdType;
	}
	
	public Integer getBdType(){
		return bdType;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}
	
	public float getAngle(){
		return angle;
	}

	public void setPdType(Integer pdType) {
		this.pdType = pdType;
	}
	
	public Integer getPdType(){
		return pdType;
	}
	
	public boolean isFullHeight() {
		return isFullHeight;
	}

	public void setFullHeight(boolean isFullHeight) {
		this.isFullHeight = isFullHeight;
	}

	public Long getActTime() {
		return actTime;
	}

	public void setActTime(Long actTime) {
		this.actTime = actTime;
	}

	public Long getActId() {
		return actId;
	}

	public void setActId(Long actId) {
		this.actId = actId;
	}

	public BTRect getExpectedRect() {
		return expectedRect;
	}

	public void setExpectedRect(BTRect expectedRect) {
		this.expectedRect = expectedRect;
	}
}
