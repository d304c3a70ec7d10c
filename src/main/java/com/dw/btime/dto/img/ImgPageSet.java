/*
 * Mutable serializable description of a set of image pages: a type code, page size, dpi,
 * page-count limits, two page lists and several string payloads. The PGSET_ constants are
 * consecutive codes from 0 to 10. The type field is a plain Integer, and its setter accepts any
 * value. Accessors only read or write fields, doing no validation or copying.
 */
package com.dw.btime.dto.img;

import java.io.Serializable;
import java.util.ArrayList;

public class ImgPageSet implements Serializable
{
	/**
	 * Fixed stream identifier; altering it breaks deserialization of page sets serialized before
	 * the change.
	 */
	private static final long serialVersionUID = 6809276963549904626L;
	
	public static final int PGSET_ALBUM_BUTTERFLY = 0;
	public static final int PGSET_ALBUM_BOOK = 1;
	public static final int PGSET_PHOTO_BOOK = 2;
	public static final int PGSET_PHOTO_PRINT = 3;
	public static final int PGSET_GIFT_PRINT = 4;
	public static final int PGSET_INSTANT_PRINT = 5;
	public static final int PGSET_WOOD_PRINT = 6;
	public static final int PGSET_PHOTO_PRINT_ALBUM = 7;
	public static final int PGSET_INSTANT_PRINT_ALBUM = 8;
	public static final int PGSET_PHOTO_PRINT_DUPLICATE = 9;
	public static final int PGSET_GROWTH_BOOK = 10;
	
	private Integer type;			
	/**
	 * getImgPageList and getRetPageList hand out the stored ArrayList itself, so a caller that
	 * adds or removes pages changes this object's list directly.
	 */
	private ArrayList<ImgPage> imgPageList;	
	private Integer width;		
	private Integer height;	
	private Long tlsId;
	/**
	 * Primitive float, so dpi reads as 0.0 until set and is never null.
	 */
	private float dpi;
	private String secret;
	/**
	 * minPages and maxPages are nullable and set independently; nothing here keeps minPages at or
	 * below maxPages.
	 */
	private Integer minPages;
	private Integer maxPages;
	private String data;	
	private ArrayList<ImgPage> retPageList;	
	private String title; 
	private String thumbJson;
	private String pdfTemplate;
	
	public String getData()
	{
		return data;
	}
	public void setData(String data)
	{
		this.data = data;
	}
	public Integer getType()
	{
		return type;
	}
	public void setType(Integer type)
	{
		this.type = type;
	}
	
	public ArrayList<ImgPage> getImgPageList()
	{
		return imgPageList;
	}

	public void setImgPageList(ArrayList<ImgPage> imgPageList)
	{
		this.imgPageList = imgPageList;
	}
	
	public void setWidth(Integer width) {
		this.width = width;
	}
	/**
	 * Width and height are nullable Integers, unlike dpi, so unboxing them before they are set
	 * throws NullPointerException.
	 */
	public Integer getWidth(){
		return width;
	}
	public void setHeight(Integer height){
		this.height = height;
	}
	public Integer getHeight(){
		return height;
	}
	public void setTlsId(Long tlsId) {
		this.tlsId = tlsId;
	}
	public Long getTlsId() {
		return tlsId;
	}
	public void setDpi(float dpi) {
		this.dpi = dpi;
	}
	public float getDpi() {
		return dpi;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getSecret() {
		return secret;
	}
	public void setMinPages(Integer minPages) {
		this.minPages = minPages;
	}
	public Integer getMinPages(){
		return minPages;
	}
	
	public void setMaxPages(Integer maxPages) {
		this.maxPages = maxPages;
	}
	public Integer getMaxPages(){
		return maxPages;
	}
	
	public void setRetPageList(ArrayList<ImgPage> retPageList) {
		this.retPageList = retPageList;
	}
	
	public ArrayList<ImgPage> getRetPageList(){
		return retPageList;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setThumbJson(String thumbJson) {
		this.thumbJson = thumbJson;
	}
	public String getThumbJson() {
		return thumbJson;
	}
	public String getPdfTemplate() {
		return pdfTemplate;
	}
	public void setPdfTemplate(String pdfTemplate) {
		this.pdfTemplate = pdfTemplate;
	}
}
