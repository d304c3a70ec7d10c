/*
 * Carries a reply together with the comment it answers and the library item data they sit under.
 * The fields are package-private, so same-package code can set them without going through the
 * setters.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;

import java.io.Serializable;

public class MsgLibReply2Comment implements Serializable {
	MsgReply reply;
	MsgComment comment;
	LibBaseItemData itemData;
	
	public MsgReply getReply() {
		return reply;
	}
	public void setReply(MsgReply reply) {
		this.reply = reply;
	}
	public MsgComment getComment() {
		return comment;
	}
	public void setComment(MsgComment comment) {
		this.comment = comment;
	}
	public LibBaseItemData getItemData() {
		return itemData;
	}
	public void setItemData(LibBaseItemData itemData) {
		this.itemData = itemData;
	}
	
}
