/*
 * Response carrying invitation text for three channels, with a template string and a content
 * string for each, plus a type code and a list of content entries. Every field has a plain getter
 * and setter. Nothing links a channel's template to its content, so callers fill each pair
 * themselves.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class InviteTempRes extends CommonRes {
	/**
	 * A fixed serialVersionUID keeps the serialized version stable when fields are added, as long
	 * as the change stays compatible.
	 */
	private static final long serialVersionUID = 5725219055002554585L;
	private String mmsTemplate;
	private String weixinTemplate;
	private String qqTemplate;
	private String weixinBabyContent;
	private String  qqBabyContent;
	private String mmsBabyContent;
	/**
	 * Boxed, so an unset type reads null.
	 */
	private Integer type;
	private List<InviteContentInfo> inviteContentInfos;
	
	public void setMmsTemplate(String mmsTemplate) {
		this.mmsTemplate = mmsTemplate;
	}
	public String getMmsTemplate() {
		return mmsTemplate;
	}
	public void setWeixinTemplate(String weixinTemplate) {
		this.weixinTemplate = weixinTemplate;
	}
	public String getWeixinTemplate() {
		return weixinTemplate;
	}
	public void setQqTemplate(String qqTemplate) {
		this.qqTemplate = qqTemplate;
	}
	public String getQqTemplate() {
		return qqTemplate;
	}
	public String getWeixinBabyContent() {
		return weixinBabyContent;
	}
	public void setWeixinBabyContent(String weixinBabyContent) {
		this.weixinBabyContent = weixinBabyContent;
	}
	public String getQqBabyContent() {
		return qqBabyContent;
	}
	public void setQqBabyContent(String qqBabyContent) {
		this.qqBabyContent = qqBabyContent;
	}
	public String getMmsBabyContent() {
		return mmsBabyContent;
	}
	public void setMmsBabyContent(String mmsBabyContent) {
		this.mmsBabyContent = mmsBabyContent;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}

	public List<InviteContentInfo> getInviteContentInfos() {
		return inviteContentInfos;
	}

	public void setInviteContentInfos(List<InviteContentInfo> inviteContentInfos) {
		this.inviteContentInfos = inviteContentInfos;
	}
}
